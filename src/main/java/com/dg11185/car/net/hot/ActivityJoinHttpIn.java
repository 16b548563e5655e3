package com.dg11185.car.net.hot;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request to join an activity; parameters are set by the caller.
 */
public class ActivityJoinHttpIn extends HttpIn<ActivityJoinHttpOut> {

	public static final String METHOD_NAME = "activity/joinActivity.do";

	public ActivityJoinHttpIn() {
		setMethodName(METHOD_NAME);
	}

	@Override
	protected ActivityJoinHttpOut parseData(JSONObject json) throws JSONException {
		ActivityJoinHttpOut out = new ActivityJoinHttpOut();
		out.parseData(json);
		return out;
	}

}
