package com.baidu.location;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client (native code and a device's GPS, which cannot be had
 * here). It reports, on the main thread, the position that the system property car.location gives
 * as "lat,lng" (BD-09), or a default in Dongguan (the app's default city) where it is unset; "fail" reports a failed fix
 * (type 167). A scan span of 1000 ms or more repeats the fix, a shorter one reports once per
 * start() or requestLocation(), as the SDK does; a fix takes its time, so the first one comes after
 * the asking screen has been laid out.
 */
public class LocationClient {

    private static final double DEFAULT_LAT = 23.0207;
    private static final double DEFAULT_LNG = 113.7518;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    /** The screen that asked; its first fix comes once the screen (and its map) is laid out. */
    private final Context context;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            if (context instanceof Activity) {
                // a view's post runs after the window's first layout
                ((Activity) context).getWindow().getDecorView().post(report);
            } else {
                handler.post(report);
            }
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
        if (context instanceof Activity) {
            ((Activity) context).getWindow().getDecorView().removeCallbacks(report);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public int requestLocation() {
        if (!started) {
            return 1;
        }
        // This gives 0 even with no listener registered, where the SDK gives 2.
        handler.removeCallbacks(report);
        handler.post(report);
        return 0;
    }

    private static BDLocation locate() {
        BDLocation location = new BDLocation();
        // The given coordinates are returned whatever coorType asks for, whereas the SDK converts
        // the fix to that type.
        String given = System.getProperty("car.location", DEFAULT_LAT + "," + DEFAULT_LNG).trim();
        String[] parts = given.split(",");
        try {
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
            location.setRadius(30f);
        } catch (RuntimeException e) {
            location.setLocType(BDLocation.TypeServerError);
        }
        return location;
    }
}
