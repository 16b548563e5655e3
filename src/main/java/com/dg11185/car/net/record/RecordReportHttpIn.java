/*
 * Builds the record/report.do request for one user and record time and parses the reply into
 * RecordReportHttpOut's total and per-type breakdown.
 */
package com.dg11185.car.net.record;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录饼块表报表
 */
public class RecordReportHttpIn extends HttpIn<RecordReportHttpOut> {

	public static final String METHOD_NAME = "record/report.do";

	public RecordReportHttpIn(int userId, String recordTime) {
		setMethodName(METHOD_NAME);

		addData("userId", userId, true);
		addData("recordTime", recordTime, true);
	}

	@Override
	protected RecordReportHttpOut parseData(JSONObject jsonObject)
			throws JSONException {
		RecordReportHttpOut out = new RecordReportHttpOut();
		out.parseData(jsonObject);
		return out;
	}
}
