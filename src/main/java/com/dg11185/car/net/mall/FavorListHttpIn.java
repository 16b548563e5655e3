/*
 * Requests a page of coupons from "preferential/list.do" and delegates parsing to a new
 * FavorListHttpOut, which returns the page entries and the overall row count.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询优惠券列表接口输入
 *
 */
public class FavorListHttpIn extends HttpIn<FavorListHttpOut> {

    public static final String METHOD_NAME = "preferential/list.do";

    public FavorListHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected FavorListHttpOut parseData(JSONObject data) throws JSONException {
        FavorListHttpOut out = new FavorListHttpOut();
        out.parseData(data);
        return out;
    }

}
