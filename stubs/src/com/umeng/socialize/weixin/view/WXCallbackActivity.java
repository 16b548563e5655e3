package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the UMeng social SDK's WeChat callback activity (com.umeng.socialize.weixin.view.
 * WXCallbackActivity), which receives WeChat's share result. WeChat can't be reached here, so it is
 * a plain Activity that closes as soon as it is opened.
 */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
