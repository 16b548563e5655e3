/*
 * Requests the group-buy product list: the constructor fixes the endpoint path, and parseData
 * hands the whole reply to a new GroupListHttpOut.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupListHttpIn extends HttpIn<GroupListHttpOut> {
    public static final String METHOD_NAME = "product/list.do";

    public GroupListHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected GroupListHttpOut parseData(JSONObject jsonObject) throws JSONException {
        GroupListHttpOut info = new GroupListHttpOut();
        info.parseData(jsonObject);
        return info;
    }
}
