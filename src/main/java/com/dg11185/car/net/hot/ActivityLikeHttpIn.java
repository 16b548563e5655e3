/*
 * Sets the endpoint path activity/likeActivity.do and returns an ActivityLikeHttpOut built from
 * the reply.
 */
package com.dg11185.car.net.hot;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLikeHttpIn extends HttpIn<ActivityLikeHttpOut> {

	public static final String METHOD_NAME = "activity/likeActivity.do";

	public ActivityLikeHttpIn() {
		setMethodName(METHOD_NAME);
	}

	@Override
	protected ActivityLikeHttpOut parseData(JSONObject json) throws JSONException {
		ActivityLikeHttpOut out = new ActivityLikeHttpOut();
		out.parseData(json);
		return out;
	}

}
