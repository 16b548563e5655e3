/*
 * Builds the record/getFootprint.do request for one user and one coordinate pair and parses the
 * reply into RecordGetFootprintHttpOut's list of footprint entries.
 */
package com.dg11185.car.net.record;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录足迹列表
 */
public class RecordGetFootprintHttpIn extends HttpIn<RecordGetFootprintHttpOut> {

	public static final String METHOD_NAME = "record/getFootprint.do";

	/**
	 * Takes the same parameters as the detail request, so the same user and point can feed both
	 * calls.
	 */
	public RecordGetFootprintHttpIn(int userId, double lat, double lng) {
		setMethodName(METHOD_NAME);

		addData("userId", userId, true);
		addData("lat", lat, true);
		addData("lng", lng, true);
	}

	@Override
	protected RecordGetFootprintHttpOut parseData(JSONObject jsonObject)
			throws JSONException {
		RecordGetFootprintHttpOut out = new RecordGetFootprintHttpOut();
		out.parseData(jsonObject);
		return out;
	}
}
