/*
 * Response holder that reads the payment page address from data.payUrl; parseData expects the
 * top-level data object to be present.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHttpOut extends HttpOut {

    public String payUrl;

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONObject jdata = data.optJSONObject("data");
        payUrl = jdata.optString("payUrl");
    }
}
