/*
 * Request that looks up a manager by type and mobile phone at yxxt/getManagerInfo.do, adding an
 * area number for one type. The reply is parsed by GetManagerInfoOut.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class GetManagerInfoIn extends HttpIn<GetManagerInfoOut>
{
    public static final String METHOD_NAME = "yxxt/getManagerInfo.do";

    public GetManagerInfoIn(int type, String mobilePhone, String acreNo)
    {
        this.setMethodName(METHOD_NAME);
        this.addData("type", type, true);
        this.addData("mobilePhone", mobilePhone, true);
        // areaNum is sent only for type 1. For example, type 2 with a phone sends just type and
        // mobilePhone, and acreNo is ignored.
        if(type == 1) {
            this.addData("areaNum", acreNo, true);
        }
    }

    @Override
    protected GetManagerInfoOut parseData(JSONObject response) throws JSONException
    {
        GetManagerInfoOut out = new GetManagerInfoOut();
        out.parseData(response);
        return out;
    }
}
