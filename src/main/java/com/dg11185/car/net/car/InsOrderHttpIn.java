/*
 * Request for the insurance/insure.do endpoint. The constructor records that path as the method
 * name, and parseData delegates reading the response JSON to a new InsOrderHttpOut.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：InsOrderHttpIn <br>
 * 类描述：生成订单接口 <br>
 */
public class InsOrderHttpIn extends HttpIn<InsOrderHttpOut> {

    public static final String METHOD_NAME = "insurance/insure.do";

    public InsOrderHttpIn(){
        setMethodName(METHOD_NAME);
    }

    @Override
    protected InsOrderHttpOut parseData(JSONObject jsonObject) throws JSONException {
        InsOrderHttpOut out = new InsOrderHttpOut();
        out.parseData(jsonObject);
        return out;
    }
}
