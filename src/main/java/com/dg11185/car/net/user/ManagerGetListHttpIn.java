/*
 * Request for yxsq/getManagerInfo.do that carries the given mobilePhone as a parameter. The JSON
 * response is parsed into a new ManagerGetListHttpOut, and that object is returned.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerGetListHttpIn extends HttpIn<ManagerGetListHttpOut> {

	private static final String METHOD_NAME = "yxsq/getManagerInfo.do";

	public ManagerGetListHttpIn(String mobilePhone) {
		setMethodName(METHOD_NAME);
		addData("mobilePhone", mobilePhone, true);
	}

	@Override
	protected ManagerGetListHttpOut parseData(JSONObject response) throws JSONException {
		ManagerGetListHttpOut out = new ManagerGetListHttpOut();
		out.parseData(response);

		return out;
	}
}
