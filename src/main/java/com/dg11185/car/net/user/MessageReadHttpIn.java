/*
 * Request for message/readMessage.do whose constructor adds no fields, with the reply handed to
 * MessageReadHttpOut.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReadHttpIn extends HttpIn<MessageReadHttpOut> {
    private static final String METHOD_NAME = "message/readMessage.do";

    public MessageReadHttpIn() {
        this.setMethodName(METHOD_NAME);
    }

    @Override
    protected MessageReadHttpOut parseData(JSONObject response) throws JSONException {
        MessageReadHttpOut out = new MessageReadHttpOut();
        out.parseData(response);
        return out;
    }
}
