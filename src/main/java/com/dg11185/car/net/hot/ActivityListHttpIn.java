/*
 * Sets the endpoint path activity/activityList.do and returns an ActivityListHttpOut built from
 * the reply.
 */
package com.dg11185.car.net.hot;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListHttpIn extends HttpIn<ActivityListHttpOut> {

	public static final String METHOD_NAME = "activity/activityList.do";

	public ActivityListHttpIn() {
		setMethodName(METHOD_NAME);
	}

	@Override
	protected ActivityListHttpOut parseData(JSONObject json) throws JSONException {
		ActivityListHttpOut out = new ActivityListHttpOut();
		out.parseData(json);
		return out;
	}

}
