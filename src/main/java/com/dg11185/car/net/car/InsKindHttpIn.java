/*
 * Requests the list of insurance kinds from insurance/getInsuranceKind.do without parameters, then
 * parses the reply with InsKindHttpOut.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class InsKindHttpIn extends HttpIn<InsKindHttpOut> {

    public static final String METHOD_NAME = "insurance/getInsuranceKind.do";

    public InsKindHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected InsKindHttpOut parseData(JSONObject response) throws JSONException {
        InsKindHttpOut out = new InsKindHttpOut();
        out.parseData(response);
        return out;
    }
}
