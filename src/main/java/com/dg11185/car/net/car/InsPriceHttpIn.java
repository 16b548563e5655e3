/*
 * Request for insurance/quote.do, the price-quote endpoint. The constructor sets that method name,
 * and parseData delegates parsing of the response to InsPriceHttpOut.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：InsPriceHttpIn <br>
 * 类描述：询价接口 <br>
 */
public class InsPriceHttpIn extends HttpIn<InsPriceHttpOut> {

    public static final String METHOD_NAME = "insurance/quote.do";

    public InsPriceHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected InsPriceHttpOut parseData(JSONObject jsonObject) throws JSONException {
        InsPriceHttpOut out = new InsPriceHttpOut();
        out.parseData(jsonObject);
        return out;
    }

}
