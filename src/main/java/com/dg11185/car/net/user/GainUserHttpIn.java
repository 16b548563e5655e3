/*
 * Response parser for the user lookup and login calls. It declares both method names but sets
 * neither itself, and passes the reply to GainUserHttpOut.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class GainUserHttpIn extends HttpIn<GainUserHttpOut> {
    public static final String METHOD_NAME_GAIN = "user/getUserById.do";
    public static final String METHOD_NAME_LOGIN = "user/login.do";

    @Override
    protected GainUserHttpOut parseData(JSONObject response) throws JSONException {
        GainUserHttpOut out = new GainUserHttpOut();
        out.parseData(response);
        return out;
    }
}
