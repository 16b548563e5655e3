/*
 * Request for common/decryptQRCode.do whose constructor adds no fields. DecodeHttpOut turns the
 * reply into project, type and code values.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class DecodeHttpIn extends HttpIn<DecodeHttpOut> {
    public static final String METHOD_NAME = "common/decryptQRCode.do";

    public DecodeHttpIn() {
        this.setMethodName(METHOD_NAME);
    }

    @Override
    protected DecodeHttpOut parseData(JSONObject response) throws JSONException {
        DecodeHttpOut out = new DecodeHttpOut();
        out.parseData(response);
        return out;
    }
}
