/*
 * Sets the path "test" in the constructor and wraps each reply in a MallHttpOut, which keeps no
 * data from it.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城 - 请求数据.
 *
 */

public class MallHttpIn extends HttpIn<MallHttpOut> {
    public static final String METHOD_NAME = "test";

    public MallHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected MallHttpOut parseData(JSONObject jsonObject) throws JSONException {
        MallHttpOut info = new MallHttpOut();
        info.parseData(jsonObject);
        return info;
    }
}
