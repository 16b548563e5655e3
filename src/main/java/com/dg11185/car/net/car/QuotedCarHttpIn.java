/*
 * Request for insurance/getQuotedCars.do, which lists cars with quote history. The constructor
 * sets the method name, and parseData delegates the response JSON to a new QuotedCarHttpOut.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：QuotedCarHttpIn <br>
 * 类描述：获取有过询价历史的车辆列表参数 <br>
 */
public class QuotedCarHttpIn extends HttpIn<QuotedCarHttpOut> {

    public static final String METHOD_NAME = "insurance/getQuotedCars.do";

    public QuotedCarHttpIn(){
        setMethodName(METHOD_NAME);
    }

    @Override
    protected QuotedCarHttpOut parseData(JSONObject jsonObject) throws JSONException {
        QuotedCarHttpOut out = new QuotedCarHttpOut();
        out.parseData(jsonObject);

        return out;
    }
}
