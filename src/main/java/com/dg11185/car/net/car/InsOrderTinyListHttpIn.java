/*
 * Request for insurance/getInsOrdByCarNumber.do. The constructor sets that method name, and
 * parseData builds an InsOrderTinyListHttpOut by passing it the whole response JSON. Unlike its
 * sibling requests, parseData here is public.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class InsOrderTinyListHttpIn extends HttpIn<InsOrderTinyListHttpOut> {

    private static final String METHOD_NAME = "insurance/getInsOrdByCarNumber.do";

    public InsOrderTinyListHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    public InsOrderTinyListHttpOut parseData(JSONObject jsonObject) throws JSONException {
        InsOrderTinyListHttpOut out = new InsOrderTinyListHttpOut();
        out.parseData(jsonObject);
        return out;
    }
}
