package com.baidu.mapapi.map;

/* Stand-in for the Baidu map SDK (native code, which cannot load here): only the members the app calls. */
public final class MapPoi {
}
