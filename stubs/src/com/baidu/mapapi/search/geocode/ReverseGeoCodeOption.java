package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/* Stand-in for the Baidu search SDK (native code and Baidu's servers, which cannot be had here): only the members the app calls. */
public class ReverseGeoCodeOption {

    LatLng location;

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }
}
