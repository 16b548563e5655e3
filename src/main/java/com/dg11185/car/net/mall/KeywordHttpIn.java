/*
 * Requests search keyword candidates: the constructor sets the endpoint path, and parseData
 * delegates reading the reply to a new KeywordHttpOut.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索关键字.
 *
 */

public class KeywordHttpIn extends HttpIn<KeywordHttpOut> {
    public static final String METHOD_NAME = "merchant/searchCandidates.do";

    public KeywordHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected KeywordHttpOut parseData(JSONObject jsonObject) throws JSONException {
        KeywordHttpOut info = new KeywordHttpOut();
        info.parseData(jsonObject);
        return info;
    }
}
