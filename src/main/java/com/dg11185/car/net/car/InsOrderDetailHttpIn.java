/*
 * Requests one insurance order's details from insurance/insOrderDetail.do, then parses the reply
 * with InsOrderDetailHttpOut.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class InsOrderDetailHttpIn extends HttpIn<InsOrderDetailHttpOut> {

    public static final String METHOD_NAME = "insurance/insOrderDetail.do";

    public InsOrderDetailHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected InsOrderDetailHttpOut parseData(JSONObject response) throws JSONException {
        InsOrderDetailHttpOut out = new InsOrderDetailHttpOut();
        out.parseData(response);
        return out;
    }
}
