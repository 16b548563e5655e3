/*
 * Request that sends a phone number, an SMS code and a timestamp to common/checkSmsCode.do, each
 * added with the same flag, and parses the reply through CheckCodeHttpOut.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckCodeHttpIn extends HttpIn<CheckCodeHttpOut> {
    private static final String METHOD_NAME = "common/checkSmsCode.do";

    /**
     * Values go in as given, and timestamp is taken as a String here.
     */
    public CheckCodeHttpIn(String telphone, String smsCode, String timestamp) {
        this.setMethodName(METHOD_NAME);
        this.addData("telphone", telphone, true);
        this.addData("smsCode", smsCode, true);
        this.addData("timestamp", timestamp, true);
    }

    @Override
    protected CheckCodeHttpOut parseData(JSONObject response) throws JSONException {
        CheckCodeHttpOut out = new CheckCodeHttpOut();
        out.parseData(response);
        return out;
    }
}
