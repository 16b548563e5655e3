/*
 * Request for common/getSmsCode.do whose constructor adds no fields. GainCodeHttpOut turns the
 * reply into a VerificationCode.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class GainCodeHttpIn extends HttpIn<GainCodeHttpOut> {
    private static final String METHOD_NAME = "common/getSmsCode.do";

    public GainCodeHttpIn() {
        this.setMethodName(METHOD_NAME);
    }

    @Override
    protected GainCodeHttpOut parseData(JSONObject response) throws JSONException {
        GainCodeHttpOut out = new GainCodeHttpOut();
        out.parseData(response);
        return out;
    }
}
