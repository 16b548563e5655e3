/*
 * Requests the mall home page: the constructor sets the endpoint path, and parseData hands the
 * reply to a new MallHomeHttpOut.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城 - 商城首页.
 *
 */

public class MallHomeHttpIn extends HttpIn<MallHomeHttpOut> {
    public static final String METHOD_NAME = "product/mainPage.do";

    public MallHomeHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected MallHomeHttpOut parseData(JSONObject jsonObject) throws JSONException {
        MallHomeHttpOut info = new MallHomeHttpOut();
        info.parseData(jsonObject);
        return info;
    }
}
