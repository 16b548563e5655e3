/*
 * Reads the order numbers out of the insure response. If the data or order object is missing,
 * parseData returns without setting anything, so all three fields stay null.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：InsOrderHttpOut <br>
 * 类描述：生成订单返回结果 <br>
 */
public class InsOrderHttpOut extends HttpOut {
    public String insrncOrdNo;      // 订单ID
    public String orderNo;          // 养护码
    public String postPayNo;

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        JSONObject data = jsonObject.optJSONObject("data");
        if(data != null){
            JSONObject order = data.optJSONObject("order");
            if(order != null){
                insrncOrdNo = order.optString("insrncOrdNo");
                orderNo = order.optString("orderNo");
                // The response key swipeCardNo is stored as postPayNo. optString gives an empty
                // string for any key that is absent.
                postPayNo = order.optString("swipeCardNo");
            }
        }
    }
}
