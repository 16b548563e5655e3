/*
 * Requests one product's detail from "product/detail.do" and delegates parsing to a new
 * GroupDetailHttpOut.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询商品
 *
 */
public class GroupDetailHttpIn extends HttpIn<GroupDetailHttpOut> {

    public static final String METHOD_NAME = "product/detail.do";

    public GroupDetailHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected GroupDetailHttpOut parseData(JSONObject data) throws JSONException {
        GroupDetailHttpOut out = new GroupDetailHttpOut();
        out.parseData(data);
        return out;
    }

}
