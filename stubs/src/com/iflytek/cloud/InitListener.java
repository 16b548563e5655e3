// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which needs the device microphone and
// the vendor's cloud: only the members the app calls.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
