package com.baidu.mapapi.map;

/* Stand-in for the Baidu map SDK (native code, which cannot load here): only the members the app calls. */
public abstract class MapStatusUpdate {

    /** The status this update leads to from the current one, on a map view of the given size. */
    abstract MapStatus apply(MapStatus current, int width, int height);
}
