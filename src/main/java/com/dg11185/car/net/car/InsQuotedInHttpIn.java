/*
 * Request for insurance/getQuotedHistoryDetail.do, which returns the inputs of a past quote. The
 * constructor sets the method name, and parseData hands the JSON to InsQuotedInHttpOut.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：InsQuotedInHttpIn <br>
 * 类描述：获取询价历史参数 <br>
 */
public class InsQuotedInHttpIn extends HttpIn<InsQuotedInHttpOut>{

    public static final String METHOD_NAME = "insurance/getQuotedHistoryDetail.do";

    public InsQuotedInHttpIn(){
        setMethodName(METHOD_NAME);
    }

    @Override
    protected InsQuotedInHttpOut parseData(JSONObject jsonObject) throws JSONException {
        InsQuotedInHttpOut out = new InsQuotedInHttpOut();
        out.parseData(jsonObject);

        return out;
    }
}
