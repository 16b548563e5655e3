/*
 * Request for message/getMsgCount.do whose constructor adds no fields. MessageCountHttpOut parses
 * the reply and updates the stored unread count.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCountHttpIn extends HttpIn<MessageCountHttpOut> {
    public static final String METHOD_NAME = "message/getMsgCount.do";

    public MessageCountHttpIn() {
        this.setMethodName(METHOD_NAME);
    }

    @Override
    protected MessageCountHttpOut parseData(JSONObject response) throws JSONException {
        MessageCountHttpOut out = new MessageCountHttpOut();
        out.parseData(response);
        return out;
    }
}
