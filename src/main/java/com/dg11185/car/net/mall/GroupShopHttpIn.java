/*
 * Requests the merchants linked to one group-buy product: the constructor fixes the endpoint path,
 * and parseData builds a GroupShopHttpOut from the full reply.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购套餐相关商家列表 - 请求数据.
 *
 */

public class GroupShopHttpIn extends HttpIn<GroupShopHttpOut> {
    public static final String METHOD_NAME = "merchant/getByProductId.do";

    public GroupShopHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected GroupShopHttpOut parseData(JSONObject jsonObject) throws JSONException {
        GroupShopHttpOut info = new GroupShopHttpOut();
        info.parseData(jsonObject);
        return info;
    }
}
