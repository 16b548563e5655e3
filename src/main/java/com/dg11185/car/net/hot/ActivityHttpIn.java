/*
 * Sets the endpoint path activity/userActivityList.do and returns an ActivityHttpOut built from
 * the reply.
 */
package com.dg11185.car.net.hot;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHttpIn extends HttpIn<ActivityHttpOut> {

	public static final String METHOD_NAME = "activity/userActivityList.do";

	public ActivityHttpIn() {
		setMethodName(METHOD_NAME);
	}

	@Override
	protected ActivityHttpOut parseData(JSONObject json) throws JSONException {
		ActivityHttpOut out = new ActivityHttpOut();
		out.parseData(json);
		return out;
	}

}
