/*
 * Request for insurance/getQuotedHistory.do, which lists past price quotes. The constructor sets
 * the method name, and parseData delegates reading the response to InsQuotedPriceHttpOut.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：InsQuotedPriceHttpIn <br>
 * 类描述：用于获取保险询价历史记录 <br>
 */
public class InsQuotedPriceHttpIn extends HttpIn<InsQuotedPriceHttpOut> {

    public static final String METHOD_NAME = "insurance/getQuotedHistory.do";

    public InsQuotedPriceHttpIn(){
        setMethodName(METHOD_NAME);
    }

    @Override
    protected InsQuotedPriceHttpOut parseData(JSONObject jsonObject) throws JSONException {
        InsQuotedPriceHttpOut out = new InsQuotedPriceHttpOut();
        out.parseData(jsonObject);

        return out;
    }
}
