/*
 * Requests the manager bound to the current user, sending the id UserData holds when the object is
 * constructed. The reply is parsed by GetUserManagerInfoOut.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.data.UserData;
import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserManagerInfoIn extends HttpIn<GetUserManagerInfoOut>
{
    public static final String METHOD_NAME = "/yxxt/getUserManager.do";

    public GetUserManagerInfoIn()
    {
        this.setMethodName(METHOD_NAME);
        this.addData("userId", UserData.getInstance().id, true);    // 车主id
    }

    @Override
    protected GetUserManagerInfoOut parseData(JSONObject response) throws JSONException
    {
        GetUserManagerInfoOut out = new GetUserManagerInfoOut();
        out.parseData(response);
        return out;
    }
}
