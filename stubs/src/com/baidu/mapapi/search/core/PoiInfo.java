package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/* Stand-in for the Baidu search SDK (native code and Baidu's servers, which cannot be had here): only the members the app calls. */
public class PoiInfo {

    public String name;
    public String address;
    public LatLng location;
}
