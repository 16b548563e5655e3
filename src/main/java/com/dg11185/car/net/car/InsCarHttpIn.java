/*
 * Request for insurance/getQuotedCarDetail.do, a public path constant; each response becomes a new
 * InsCarHttpOut holding the quoted car's insurance details.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class InsCarHttpIn extends HttpIn<InsCarHttpOut> {
    public final static String METHOD_NAME="insurance/getQuotedCarDetail.do";
    public InsCarHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected InsCarHttpOut parseData(JSONObject data) throws JSONException {
        InsCarHttpOut out=new InsCarHttpOut();
        out.parseData(data);
        return out;
    }
}
