/*
 * Reads the QR code address from "data"."QRCode" into encodeUrl.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

public class EncodeHttpOut extends HttpOut {

    public String encodeUrl;

    @Override
    public void parseData(JSONObject data) throws JSONException {
        // A reply without "data" makes this call fail on null; a missing "QRCode" gives "".
        encodeUrl = data.optJSONObject("data").optString("QRCode");
    }

}
