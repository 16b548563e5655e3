/*
 * Request descriptor for common/pay.do: the constructor registers the method name, and parseData
 * hands the reply JSON to a new PayHttpOut to unpack.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHttpIn extends HttpIn<PayHttpOut>{

    public final static String METHOD_NAME = "common/pay.do";

    public PayHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected PayHttpOut parseData(JSONObject json) throws JSONException {
        PayHttpOut response = new PayHttpOut();
        response.parseData(json);
        return response;
    }

}
