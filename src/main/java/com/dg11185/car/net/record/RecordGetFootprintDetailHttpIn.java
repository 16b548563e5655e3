/*
 * Builds the record/getFootprintDetail.do request for one user at one coordinate pair and parses
 * the reply into RecordGetFootprintDetailHttpOut's list of detail entries.
 */
package com.dg11185.car.net.record;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录足迹详情
 */
public class RecordGetFootprintDetailHttpIn extends
		HttpIn<RecordGetFootprintDetailHttpOut> {

	public static final String METHOD_NAME = "record/getFootprintDetail.do";

	public RecordGetFootprintDetailHttpIn(int userId, double lat, double lng) {
		setMethodName(METHOD_NAME);

		addData("userId", userId, true);
		// Uses the same lat and lng keys and double types as RecordGetFootprintHttpIn, so a point
		// taken from that list can be passed straight in.
		addData("lat", lat, true);
		addData("lng", lng, true);
	}

	@Override
	protected RecordGetFootprintDetailHttpOut parseData(JSONObject jsonObject)
			throws JSONException {
		RecordGetFootprintDetailHttpOut out = new RecordGetFootprintDetailHttpOut();
		out.parseData(jsonObject);
		return out;
	}
}
