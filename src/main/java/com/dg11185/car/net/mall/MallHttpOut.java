/*
 * Response type for MallHttpIn; parseData only looks up the data object and stores nothing, so
 * instances carry no fields.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城 - 返回数据.
 *
 */

public class MallHttpOut extends HttpOut {

    @Override
    public void parseData(JSONObject data) throws JSONException {
        data.optJSONObject("data");
    }
}
