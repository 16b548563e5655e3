/*
 * Draws a flat map. Unlike the SDK, it loads no tiles, takes no pan or pinch gestures, and scales
 * latitude like longitude with no Mercator projection.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's map view (native code and map tiles, which cannot be had here).
 * It shows the map plainly: a blank ground, route lines, the location dot, each marker as a view of
 * its icon that passes a tap to the marker listener, and the info window above its point. A tap
 * elsewhere goes to the map-click listener.
 */
public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean loaded;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xFFEDEAE2);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Ignored here, while the SDK shows or hides its zoom buttons.
     */
    public void showZoomControls(boolean show) {
    }

    /**
     * Empty here, while the SDK pauses its map rendering; onResume likewise does nothing.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        map.overlays.clear();
        removeAllViews();
    }

    private double scale() {
        return 256 * Math.pow(2, map.status.zoom) / 360;
    }

    private float x(LatLng point) {
        return (float) ((point.longitude - map.status.target.longitude) * scale() + getWidth() / 2.0);
    }

    private float y(LatLng point) {
        return (float) ((map.status.target.latitude - point.latitude) * scale() + getHeight() / 2.0);
    }

    /** Rebuilds the marker and info-window views after the map changed. */
    void refresh() {
        removeAllViews();
        for (Overlay overlay : map.overlays) {
            if (overlay instanceof Marker) {
                final Marker marker = (Marker) overlay;
                ImageView icon = new ImageView(getContext());
                if (marker.icon != null) {
                    icon.setImageResource(marker.icon.resourceId);
                }
                icon.setTag(marker);
                icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (map.markerClickListener != null) {
                            map.markerClickListener.onMarkerClick(marker);
                        }
                    }
                });
                addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
        if (map.infoWindow != null) {
            if (map.infoWindow.view.getParent() != null) {
                ((FrameLayout) map.infoWindow.view.getParent()).removeView(map.infoWindow.view);
            }
            addView(map.infoWindow.view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int cx;
            int cy;
            if (child.getTag() instanceof Marker) {
                Marker marker = (Marker) child.getTag();
                cx = (int) (x(marker.position) - w * marker.anchorX);
                cy = (int) (y(marker.position) - h * marker.anchorY);
            } else {
                cx = (int) (x(map.infoWindow.position) - w / 2f);
                cy = (int) (y(map.infoWindow.position) + map.infoWindow.yOffset - h);
            }
            child.layout(cx, cy, cx + w, cy + h);
        }
        if (!loaded && getWidth() > 0) {
            loaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (map.loadedCallback != null) {
                        map.loadedCallback.onMapLoaded();
                    }
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay : map.overlays) {
            if (overlay instanceof PolylineOptions.Polyline) {
                PolylineOptions line = ((PolylineOptions.Polyline) overlay).options;
                paint.setColor(line.color);
                paint.setStrokeWidth(line.width);
                for (int i = 1; i < line.points.size(); i++) {
                    canvas.drawLine(x(line.points.get(i - 1)), y(line.points.get(i - 1)),
                            x(line.points.get(i)), y(line.points.get(i)), paint);
                }
            }
        }
        if (map.myLocationEnabled && map.myLocationData != null) {
            LatLng me = new LatLng(map.myLocationData.latitude, map.myLocationData.longitude);
            paint.setColor(0xFF1E88E5);
            canvas.drawCircle(x(me), y(me), 12, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any finger lift counts as a tap on the map, even one that ends a drag, whereas the SDK
        // pans on a drag and reports no click.
        if (event.getAction() == MotionEvent.ACTION_UP && map.mapClickListener != null) {
            double lng = map.status.target.longitude + (event.getX() - getWidth() / 2.0) / scale();
            double lat = map.status.target.latitude - (event.getY() - getHeight() / 2.0) / scale();
            map.mapClickListener.onMapClick(new LatLng(lat, lng));
        }
        return true;
    }
}
