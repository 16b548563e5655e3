/*
 * Extracts a single URL, vehicleApiUrl, from the response's data object.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

public class CICPHttpOut extends HttpOut{
    //返回数据
    public String url;
    public CICPHttpOut(){

    }
    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONObject jsonObject=data.optJSONObject("data");
        // Needs "data" present; url is an empty string when vehicleApiUrl is absent.
        url=jsonObject.optString("vehicleApiUrl");
    }
}
