/*
 * Request for the ad list. The constructor registers the "common/adList.do" method path, and when
 * a reply arrives parseData hands the JSON to a new AdHttpOut, which fills its adList from the
 * "data" object.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class AdHttpIn extends HttpIn<AdHttpOut> {

    public static final String METHOD_NAME = "common/adList.do";

    public AdHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected AdHttpOut parseData(JSONObject data) throws JSONException {
        AdHttpOut out = new AdHttpOut();
        out.parseData(data);
        return out;
    }

}
