package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/* Stand-in for the Baidu search SDK (native code and Baidu's servers, which cannot be had here): only the members the app calls. */
public class BikingRouteResult extends SearchResult {
}
