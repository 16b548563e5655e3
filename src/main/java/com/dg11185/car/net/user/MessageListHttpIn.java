/*
 * Request for message/messageList.do whose constructor adds no fields. MessageListHttpOut parses
 * the reply into a page of messages.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListHttpIn extends HttpIn<MessageListHttpOut> {
    private static final String METHOD_NAME = "message/messageList.do";

    public MessageListHttpIn() {
        this.setMethodName(METHOD_NAME);
    }

    @Override
    protected MessageListHttpOut parseData(JSONObject response) throws JSONException {
        MessageListHttpOut out = new MessageListHttpOut();
        out.parseData(response);
        return out;
    }
}
