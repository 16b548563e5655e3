/*
 * Reads whether image recognition is switched on: enable is true only when data.isOpen equals 1,
 * and a missing key counts as off.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称:LicenseScanEnableHttpOut
 * 类描述:是否打开图片识别功能返回
 */
public class LicenseScanEnableHttpOut extends HttpOut {

    public boolean enable;  // 是否开启功能

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        JSONObject data = jsonObject.optJSONObject("data");
        enable = data.optInt("isOpen", 0) == 1;
    }
}
