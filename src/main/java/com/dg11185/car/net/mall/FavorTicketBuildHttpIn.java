/*
 * Claims a coupon through "preCoupon/createPreCoupon.do" and delegates parsing to a new
 * FavorTicketBuildHttpOut, which exposes the issued ticket.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢购优惠券接口输入
 *
 */
public class FavorTicketBuildHttpIn extends HttpIn<FavorTicketBuildHttpOut> {

    public static final String METHOD_NAME = "preCoupon/createPreCoupon.do";

    public FavorTicketBuildHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected FavorTicketBuildHttpOut parseData(JSONObject data) throws JSONException {
        FavorTicketBuildHttpOut out = new FavorTicketBuildHttpOut();
        out.parseData(data);
        return out;
    }

}
