/*
 * Response type for hot-selling goods that extends the shared HttpOut base; its parse step only
 * looks up the top-level "data" object and assigns no fields.
 */
package com.dg11185.car.net.hot;

import com.dg11185.car.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热销商品http结构
 *
 */
public class MallHttpOut extends HttpOut {

    @Override
    public void parseData(JSONObject data) throws JSONException {
        data.optJSONObject("data");
    }

}
