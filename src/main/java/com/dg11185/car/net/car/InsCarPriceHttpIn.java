/*
 * Request for insurance/getQuotedHistoryDetail.do; its path is a public constant, and each
 * successful response is parsed into a new InsCarPriceHttpOut before the listener sees it.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class InsCarPriceHttpIn extends HttpIn<InsCarPriceHttpOut> {
    public final static String METHOD_NAME="insurance/getQuotedHistoryDetail.do";
    public InsCarPriceHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected InsCarPriceHttpOut parseData(JSONObject data) throws JSONException {
        InsCarPriceHttpOut out=new InsCarPriceHttpOut();
        out.parseData(data);
        return out;
    }
}
