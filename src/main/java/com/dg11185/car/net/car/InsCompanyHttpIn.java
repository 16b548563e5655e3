/*
 * Requests the insurance company list from insurance/getInsureComp.do with no parameters, then
 * parses the reply with InsCompanyHttpOut.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class InsCompanyHttpIn extends HttpIn<InsCompanyHttpOut> {

    public static final String METHOD_NAME = "insurance/getInsureComp.do";

    public InsCompanyHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected InsCompanyHttpOut parseData(JSONObject response) throws JSONException {
        InsCompanyHttpOut out = new InsCompanyHttpOut();
        out.parseData(response);
        return out;
    }
}
