/*
 * Request for oilprice/query.do. The constructor sets that method name, and parseData builds an
 * OilHttpOut from the response by delegating to its parseData.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：OilHttpIn <br>
 * 类描述：获取油价接口 <br>
 */
public class OilHttpIn extends HttpIn<OilHttpOut> {

    private static final String METHOD_NAME = "oilprice/query.do";

    public OilHttpIn(){
        setMethodName(METHOD_NAME);
    }

    @Override
    protected OilHttpOut parseData(JSONObject jsonObject) throws JSONException {
        OilHttpOut out = new OilHttpOut();
        out.parseData(jsonObject);
        return out;
    }
}
