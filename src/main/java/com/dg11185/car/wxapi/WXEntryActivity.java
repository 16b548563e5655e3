/*
 * Declares an activity that inherits all behavior from WXCallbackActivity and adds no members.
 */
package com.dg11185.car.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
