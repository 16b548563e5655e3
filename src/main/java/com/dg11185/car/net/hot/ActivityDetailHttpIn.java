/*
 * Sets the endpoint path activity/activityDetail.do and returns an ActivityDetailHttpOut built
 * from the reply.
 */
package com.dg11185.car.net.hot;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetailHttpIn extends HttpIn<ActivityDetailHttpOut> {

	public static final String METHOD_NAME = "activity/activityDetail.do";

	public ActivityDetailHttpIn() {
		setMethodName(METHOD_NAME);
	}

	@Override
	protected ActivityDetailHttpOut parseData(JSONObject json) throws JSONException {
		ActivityDetailHttpOut out = new ActivityDetailHttpOut();
		out.parseData(json);
		return out;
	}

}
