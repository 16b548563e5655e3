/*
 * Requests one coupon's detail from "preferential/detail.do" and delegates parsing to a new
 * FavorDetailHttpOut, whose favor field holds the result.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询优惠券详情接口输入
 *
 */
public class FavorDetailHttpIn extends HttpIn<FavorDetailHttpOut> {

    public static final String METHOD_NAME = "preferential/detail.do";

    public FavorDetailHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected FavorDetailHttpOut parseData(JSONObject data) throws JSONException {
        FavorDetailHttpOut out = new FavorDetailHttpOut();
        out.parseData(data);
        return out;
    }

}
