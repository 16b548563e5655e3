/*
 * Builds the Order returned after placing a group-buy order, taking it from data.grouponOrder. If
 * that object is absent, order is left unassigned.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.db.bean.Order;
import com.dg11185.car.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购下单.
 *
 */

public class MakeOrderHttpOut extends HttpOut {
    /** 拼装的团购订单对象. */
    public Order order;

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONObject jOrder = data.optJSONObject("data").optJSONObject("grouponOrder");
        if (jOrder != null) {
            order = new Order();
            // The order id is read from the key ids.
            order.id = jOrder.optInt("ids");
            order.code = jOrder.optString("orderNum");
            // Price and total are read as decimals, so a fractional part such as 9.9 is kept.
            order.price = (float) jOrder.optDouble("price", 0);
            // The total is read from the key totoalPrice; like price, a missing value becomes 0
            // rather than NaN.
            order.totalPrice = (float) jOrder.optDouble("totoalPrice", 0);
            order.groupId = jOrder.optInt("productId");
            order.userId = jOrder.optInt("userId");
            order.quantity = jOrder.optInt("quantity");
            order.state = jOrder.optInt("state");
            order.name = jOrder.optString("title");
        }
    }
}
