/*
 * Request for the yxsq/bindManager.do endpoint; parseData passes the JSON response to a new
 * ManagerAddHttpOut, which parses it, and returns that object.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerAddHttpIn extends HttpIn<ManagerAddHttpOut> {

	private static final String METHOD_NAME = "yxsq/bindManager.do";

	public ManagerAddHttpIn() {
		setMethodName(METHOD_NAME);
	}

	@Override
	protected ManagerAddHttpOut parseData(JSONObject response) throws JSONException {
		ManagerAddHttpOut out = new ManagerAddHttpOut();
		out.parseData(response);

		return out;
	}
}
