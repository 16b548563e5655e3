/*
 * Requests the order list: the constructor sets the endpoint path, and parseData passes the whole
 * reply to a new OrderListHttpOut.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表.
 *
 */

public class OrderListHttpIn extends HttpIn<OrderListHttpOut> {
    public static final String METHOD_NAME = "common/orderList.do";

    public OrderListHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected OrderListHttpOut parseData(JSONObject jsonObject) throws JSONException {
        OrderListHttpOut info = new OrderListHttpOut();
        info.parseData(jsonObject);
        return info;
    }
}
