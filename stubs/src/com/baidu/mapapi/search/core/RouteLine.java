package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the Baidu search SDK (native code and Baidu's servers, which cannot be had here): only the members the app calls. */
public class RouteLine<T> {

    private final List<LatLng> points = new ArrayList<>();

    /** The points the line runs through, start first. */
    public List<LatLng> getPoints() {
        return points;
    }
}
