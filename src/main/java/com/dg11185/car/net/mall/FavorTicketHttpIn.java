/*
 * Lists the current user's coupon codes through "preCoupon/queryCouponsByUserId.do" and delegates
 * parsing to a new FavorTicketHttpOut.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询优惠券列表接口输入
 *
 */
public class FavorTicketHttpIn extends HttpIn<FavorTicketHttpOut> {

    public static final String METHOD_NAME = "preCoupon/queryCouponsByUserId.do";

    public FavorTicketHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected FavorTicketHttpOut parseData(JSONObject data) throws JSONException {
        FavorTicketHttpOut out = new FavorTicketHttpOut();
        out.parseData(data);
        return out;
    }

}
