/*
 * Request descriptor for common/getAppVersion.do: the constructor registers the method name, and
 * parseData hands the reply to a new VersionHttpOut, which fills a BaseVersion.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionHttpIn extends HttpIn<VersionHttpOut> {

    public final static String METHOD_NAME = "common/getAppVersion.do";

    public VersionHttpIn(){
        setMethodName(METHOD_NAME);
    }

    @Override
    protected VersionHttpOut parseData(JSONObject json) throws JSONException {
        VersionHttpOut response = new VersionHttpOut();
        response.parseData(json);
        return response;
    }

}
