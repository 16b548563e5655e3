/*
 * Requests the area's hot search keywords: the constructor fixes the endpoint path, and parseData
 * passes the reply to a new HotWordHttpOut for reading.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城 - 热点关键字.
 *
 */

public class HotWordHttpIn extends HttpIn<HotWordHttpOut> {
    public static final String METHOD_NAME = "industry/areaLabel.do";

    public HotWordHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected HotWordHttpOut parseData(JSONObject jsonObject) throws JSONException {
        HotWordHttpOut info = new HotWordHttpOut();
        info.parseData(jsonObject);
        return info;
    }
}
