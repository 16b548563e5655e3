/*
 * Sets the method name to the literal test and returns a MallHttpOut built from the reply.
 */
package com.dg11185.car.net.hot;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class MallHttpIn extends HttpIn<MallHttpOut> {

	public static final String METHOD_NAME = "test";

	public MallHttpIn() {
		setMethodName(METHOD_NAME);
	}

	@Override
	protected MallHttpOut parseData(JSONObject json) throws JSONException {
		MallHttpOut out = new MallHttpOut();
		out.parseData(json);
		return out;
	}

}
