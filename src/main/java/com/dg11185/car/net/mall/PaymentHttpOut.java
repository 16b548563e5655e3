/*
 * Reads the payment flow record at data.payFlow into orderCode (from orderNo), payCode (from
 * flowNo) and state; a missing state reads as 0.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentHttpOut extends HttpOut {

    public String orderCode;
    public String payCode;

    public int state;

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONObject flow = data.optJSONObject("data").optJSONObject("payFlow");
        orderCode = flow.optString("orderNo");
        payCode = flow.optString("flowNo");
        state = flow.optInt("state");
    }
}
