/*
 * Builds a request that binds the current user to a manager, reading the user from UserData when
 * the object is constructed. The fields sent depend on the manager's source, and the response goes
 * to BindManagerOut.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.data.UserData;
import com.dg11185.car.db.bean.MyManager;
import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class BindManagerIn extends HttpIn<BindManagerOut>
{
    public static final String METHOD_NAME = "/yxxt/bindManager.do";

    public BindManagerIn(MyManager myManager)
    {
        this.setMethodName(METHOD_NAME);
        this.addData("userId", UserData.getInstance().id, true);    // 车主id
        this.addData("managerSource", myManager.managerSource, true);
        // Source "1" sends only managerId. Any other value sends the manager's name and phone plus
        // the user's phone and name; for example, source "2" adds four fields after userId and
        // managerSource. managerSource must not be null at this call.
        if (myManager.managerSource.equals("1")) {
            this.addData("managerId",  myManager.managerId, true);
        } else {
            this.addData("managerName", myManager.managerName, true);
            this.addData("managerPhone", myManager.managerPhone, true);
            this.addData("userPhone", UserData.getInstance().tel, true);
            this.addData("userName", UserData.getInstance().name, true);  // 车主名字
        }
    }

    @Override
    protected BindManagerOut parseData(JSONObject response) throws JSONException
    {
        BindManagerOut out = new BindManagerOut();
        out.parseData(response);
        return out;
    }
}
