package com.dg11185.car.net.user;

import com.dg11185.car.data.UserData;
import com.dg11185.car.data.event.UserChangeEvent;
import com.dg11185.car.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCountHttpOut extends HttpOut {
    public int unReadMsgCount;

    @Override
    public void parseData(JSONObject response) throws JSONException {
        JSONObject object = response.optJSONObject("data");
        // A missing count reads as 0 and fires MSG_READ below.
        this.unReadMsgCount = object.optInt("msgCount", 0);
        UserData.getInstance().unReadMsgCount = this.unReadMsgCount;
        // Fires MSG_NEW when there are unread messages and MSG_READ when there are none. The
        // value is stored before dispatch so listeners see it.
        if (unReadMsgCount > 0) {
            UserData.getInstance().dispatch(new UserChangeEvent(UserChangeEvent.MSG_NEW, null));
        } else {
            UserData.getInstance().dispatch(new UserChangeEvent(UserChangeEvent.MSG_READ, null));
        }
        UserData.getInstance().sync();
    }
}
