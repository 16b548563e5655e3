/*
 * Turns the SMS-code reply into a fresh VerificationCode holding the phone number, the server
 * timestamp and the local time of parsing.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.db.bean.VerificationCode;
import com.dg11185.car.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

public class GainCodeHttpOut extends HttpOut {
    public VerificationCode verificationCode;

    @Override
    public void parseData(JSONObject response) throws JSONException {
        verificationCode = new VerificationCode();
        JSONObject object = response.optJSONObject("data");
        verificationCode.tel = object.optString("telphone");
        // startTime is the device clock at the moment the reply is parsed, not a server value.
        verificationCode.startTime = System.currentTimeMillis();
        // If timestamp is missing or not a number, the field keeps the value a new
        // VerificationCode starts with.
        verificationCode.timestamp = object.optLong("timestamp", verificationCode.timestamp);
    }
}
