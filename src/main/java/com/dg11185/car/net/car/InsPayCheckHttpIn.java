/*
 * Request for insurance/payStateConfirm.do, which checks a payment result. The constructor sets
 * the method name, and parseData hands the response to a new InsPayCheckHttpOut to read.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：InsPayCheckHttpIn <br>
 * 类描述：验证支付返回结果接口 <br>
 */
public class InsPayCheckHttpIn extends HttpIn<InsPayCheckHttpOut> {

    public static final String METHOD_NAME = "insurance/payStateConfirm.do";

    public InsPayCheckHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected InsPayCheckHttpOut parseData(JSONObject jsonObject) throws JSONException {
        InsPayCheckHttpOut out = new InsPayCheckHttpOut();
        out.parseData(jsonObject);
        return out;
    }
}
