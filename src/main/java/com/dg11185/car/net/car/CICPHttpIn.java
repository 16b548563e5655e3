/*
 * Request for the insurance/paic/getVehicleToken.do path; each successful response is parsed into
 * a new CICPHttpOut, so results never share state between calls.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class CICPHttpIn extends HttpIn<CICPHttpOut> {
    public final static String METHOD_NAME="insurance/paic/getVehicleToken.do";
    public CICPHttpIn(){
        setMethodName(METHOD_NAME);
    }

    @Override
    protected CICPHttpOut parseData(JSONObject data) throws JSONException {
        CICPHttpOut out=new CICPHttpOut();
        out.parseData(data);
        return out;
    }
}
