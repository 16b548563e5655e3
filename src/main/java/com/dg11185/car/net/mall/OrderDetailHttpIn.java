/*
 * Requests one order's details: the constructor fixes the endpoint path, and parseData lets a new
 * OrderDetailHttpOut build the order and its tickets.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情.
 *
 */

public class OrderDetailHttpIn extends HttpIn<OrderDetailHttpOut> {
    public static final String METHOD_NAME = "groupon/grouponOrderDetail.do";

    public OrderDetailHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected OrderDetailHttpOut parseData(JSONObject jsonObject) throws JSONException {
        OrderDetailHttpOut info = new OrderDetailHttpOut();
        info.parseData(jsonObject);
        return info;
    }
}
