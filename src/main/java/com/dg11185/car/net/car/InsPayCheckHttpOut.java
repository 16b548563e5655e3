/*
 * Reads the payment confirmation from the data object of the response. The two order ids are read
 * only when the payment succeeded.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：InsPayCheckHttpOut <br>
 * 类描述：验证支付返回结果接口返回值 <br>
 */
public class InsPayCheckHttpOut extends HttpOut {
    public boolean isPay;           // 是否支付成功
    public String busOrdNo;         // 商业险订单ID
    public String trafficOrdNo;     // 交强险订单Id

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        JSONObject data = jsonObject.optJSONObject("data");
        // Only payState 1 counts as paid, and a missing key defaults to 0. When not paid, busOrdNo
        // and trafficOrdNo stay null.
        isPay = data.optInt("payState", 0) == 1;
        if(isPay){
            busOrdNo = data.optString("busOrdNo");
            trafficOrdNo = data.optString("trafficOrdNo");
        }
    }
}
