/*
 * Fetches one issued coupon code from "preCoupon/couponDetail.do" and delegates parsing to a new
 * FavorTicketDetailHttpOut.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询优惠券(券码)详情接口输入
 *
 */
public class FavorTicketDetailHttpIn extends HttpIn<FavorTicketDetailHttpOut> {

    public static final String METHOD_NAME = "preCoupon/couponDetail.do";

    public FavorTicketDetailHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected FavorTicketDetailHttpOut parseData(JSONObject data) throws JSONException {
        FavorTicketDetailHttpOut out = new FavorTicketDetailHttpOut();
        out.parseData(data);
        return out;
    }

}
