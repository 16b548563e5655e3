/*
 * Builds the record/add.do request for a new record from its user, date, time, amount and type id,
 * and parses the reply into RecordAddHttpOut.
 */
package com.dg11185.car.net.record;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录添加
 */
public class RecordAddHttpIn extends HttpIn<RecordAddHttpOut> {

	public static final String METHOD_NAME = "record/add.do";

	public RecordAddHttpIn(int userId, String recordDate, String recordTime,
			float money, int typeId) {
		setMethodName(METHOD_NAME);

		addData("userId", userId, true);
		addData("recordDate", recordDate, true);
		addData("recordTime", recordTime, true);
		// money is sent as the float it was given, so a caller holding a double must narrow it
		// first.
		addData("money", money, true);
		addData("typeId", typeId, true);
	}

	@Override
	protected RecordAddHttpOut parseData(JSONObject jsonObject)
			throws JSONException {
		RecordAddHttpOut out = new RecordAddHttpOut();
		out.parseData(jsonObject);
		return out;
	}
}
