/*
 * Parses the reply to joining an activity; it reads data but stores nothing from it.
 */
package com.dg11185.car.net.hot;

import com.dg11185.car.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityJoinHttpOut extends HttpOut {

	@Override
	public void parseData(JSONObject json) throws JSONException {
		json.optJSONObject("data");
	}

}
