package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/* Stand-in for the Baidu map SDK (native code, which cannot load here): only the members the app calls. */
public final class MapStatusUpdateFactory {

    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate newLatLng(final LatLng target) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int width, int height) {
                return new MapStatus(target, current.zoom);
            }
        };
    }

    public static MapStatusUpdate newMapStatus(final MapStatus status) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int width, int height) {
                return new MapStatus(status.target == null ? current.target : status.target, status.zoom);
            }
        };
    }

    public static MapStatusUpdate zoomTo(final float zoom) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int width, int height) {
                return new MapStatus(current.target, zoom);
            }
        };
    }

    /** Centres the bounds and takes the largest zoom at which they fit the view. */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int width, int height) {
                float zoom = current.zoom;
                if (width > 0 && height > 0) {
                    double spanLng = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-6);
                    double spanLat = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-6);
                    double fit = Math.min(width * 0.8 / spanLng, height * 0.8 / spanLat);
                    // Latitude is scaled just like longitude, with none of the Mercator stretch
                    // that the SDK's maps have, so away from the equator the zoom picked to fit
                    // the bounds can differ from the SDK's.
                    zoom = (float) Math.floor(Math.log(fit * 360 / 256) / Math.log(2));
                }
                return new MapStatus(bounds.getCenter(), zoom);
            }
        };
    }
}
