package com.baidu.mapapi.search.poi;

/* Stand-in for the Baidu search SDK (native code and Baidu's servers, which cannot be had here): only the members the app calls. */
public class PoiSearch {
}
