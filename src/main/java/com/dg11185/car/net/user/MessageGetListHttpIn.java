/*
 * Request for message/messageList.do, and the constructor adds no parameters. parseData builds a
 * MessageGetListHttpOut from the response and returns it.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageGetListHttpIn extends HttpIn<MessageGetListHttpOut> {

	private static final String METHOD_NAME = "message/messageList.do";

	public MessageGetListHttpIn() {
		setMethodName(METHOD_NAME);
	}

	@Override
	protected MessageGetListHttpOut parseData(JSONObject response) throws JSONException {
		MessageGetListHttpOut out = new MessageGetListHttpOut();
		out.parseData(response);

		return out;
	}

}
