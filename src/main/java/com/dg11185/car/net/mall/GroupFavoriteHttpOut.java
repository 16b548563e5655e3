/*
 * Result of the favourite add/cancel request; parseData ignores the reply body, so the object
 * carries no data of its own.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购收藏/取消 - 输出信息. 暂时无任何具体数据.
 *
 */

public class GroupFavoriteHttpOut extends HttpOut {
    @Override
    public void parseData(JSONObject data) throws JSONException {
        // do nothing
    }
}
