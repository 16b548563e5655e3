/*
 * Places a group-buy order: the constructor fixes the save-order endpoint path, and parseData
 * wraps the reply in a MakeOrderHttpOut that extracts the created order.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购下单.
 *
 */

public class MakeOrderHttpIn extends HttpIn<MakeOrderHttpOut> {
    public static final String METHOD_NAME = "groupon/saveGrouponOrder.do";

    public MakeOrderHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected MakeOrderHttpOut parseData(JSONObject jsonObject) throws JSONException {
        MakeOrderHttpOut info = new MakeOrderHttpOut();
        info.parseData(jsonObject);
        return info;
    }
}
