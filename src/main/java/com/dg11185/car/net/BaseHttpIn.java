/*
 * Minimal request bound to the "test" method path; each successful response is handed to a new
 * BaseHttpOut, which reads nothing from it.
 */
package com.dg11185.car.net;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHttpIn extends HttpIn<BaseHttpOut> {
    public static final String METHOD_NAME="test";
    public BaseHttpIn(){
        setMethodName(METHOD_NAME);
    }
    @Override
    protected BaseHttpOut parseData(JSONObject rawData) throws JSONException {
        BaseHttpOut out=new BaseHttpOut();
        out.parseData(rawData);
        return out;
    }
}
