package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/* Stand-in for the Baidu map SDK (native code, which cannot load here): only the members the app calls. */
public final class Marker extends Overlay {

    final LatLng position;
    final BitmapDescriptor icon;
    final float anchorX;
    final float anchorY;
    private final Bundle extraInfo;

    Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
        anchorX = options.anchorX;
        anchorY = options.anchorY;
        extraInfo = options.extraInfo;
        zIndex = options.zIndex;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public LatLng getPosition() {
        return position;
    }
}
