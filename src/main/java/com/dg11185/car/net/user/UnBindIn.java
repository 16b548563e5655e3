/*
 * Builds the request that unbinds the signed-in user from their manager and hands the reply to
 * UnBindOut.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.data.UserData;
import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解除当前用户与营销员的绑定
 */
public class UnBindIn extends HttpIn<UnBindOut>
{
    public static final String METHOD_NAME = "/yxxt/unbindManager.do";

    public UnBindIn()
    {
        this.setMethodName(METHOD_NAME);
        // The user id is read when the request is built, so the user data must already be filled
        // in.
        this.addData("userId", UserData.getInstance().id, true);    // 车主id
    }

    @Override
    protected UnBindOut parseData(JSONObject response) throws JSONException
    {
        // A fresh UnBindOut is made for each reply; it reads nothing, so success alone is the
        // result.
        UnBindOut out = new UnBindOut();
        out.parseData(response);
        return out;
    }
}
