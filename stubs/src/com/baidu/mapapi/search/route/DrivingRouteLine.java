package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;

/* Stand-in for the Baidu search SDK (native code and Baidu's servers, which cannot be had here): only the members the app calls. */
public class DrivingRouteLine extends RouteLine<Object> {
}
