package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the Baidu map SDK (native code, which cannot load here): only the members the app calls. */
public final class PolylineOptions extends OverlayOptions {

    final List<LatLng> points = new ArrayList<>();
    int color = 0xAA1E88E5;
    int width = 8;

    public PolylineOptions points(List<LatLng> points) {
        this.points.addAll(points);
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    @Override
    Overlay create() {
        return new Polyline(this);
    }

    static final class Polyline extends Overlay {

        final PolylineOptions options;

        Polyline(PolylineOptions options) {
            this.options = options;
        }
    }
}
