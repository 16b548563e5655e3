package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.DrivingRouteLine;

/**
 * Stand-in for the Baidu SDK's driving-route overlay helper: draws the route's line with a start
 * and an end marker, and frames the route.
 */
public class DrivingRouteOverlay implements BaiduMap.OnMarkerClickListener {

    private final BaiduMap map;
    private DrivingRouteLine route;

    public DrivingRouteOverlay(BaiduMap map) {
        this.map = map;
    }

    public void setData(DrivingRouteLine route) {
        this.route = route;
    }

    public void addToMap() {
        if (route == null || route.getPoints().isEmpty()) {
            return;
        }
        map.addOverlay(new PolylineOptions().points(route.getPoints()));
        LatLng start = route.getPoints().get(0);
        LatLng end = route.getPoints().get(route.getPoints().size() - 1);
        if (getStartMarker() != null) {
            map.addOverlay(new MarkerOptions().position(start).icon(getStartMarker()).zIndex(10));
        }
        if (getTerminalMarker() != null) {
            map.addOverlay(new MarkerOptions().position(end).icon(getTerminalMarker()).zIndex(10));
        }
    }

    public void zoomToSpan() {
        if (route == null || route.getPoints().isEmpty()) {
            return;
        }
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (LatLng point : route.getPoints()) {
            bounds.include(point);
        }
        map.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds.build()));
    }

    /**
     * A null icon here means no start marker is added, whereas the SDK's helper falls back to its
     * own start icon; getTerminalMarker works the same way for the end marker.
     */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
