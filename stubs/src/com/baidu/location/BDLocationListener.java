package com.baidu.location;

/* Stand-in for the Baidu location SDK (native code, which cannot load here): only the members the app calls. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
