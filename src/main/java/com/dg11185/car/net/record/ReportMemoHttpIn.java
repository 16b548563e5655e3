/*
 * Builds the memo/report.do request for a user and a type value, parsed into ReportMemoHttpOut's
 * reminder dates, reminder list and single memo.
 */
package com.dg11185.car.net.record;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录提醒
 */
public class ReportMemoHttpIn extends HttpIn<ReportMemoHttpOut> {

	public static final String METHOD_NAME = "memo/report.do";

	public ReportMemoHttpIn(int userId, int type) {
		setMethodName(METHOD_NAME);

		addData("userId", userId, true);
		addData("type", type, true);
	}

	@Override
	protected ReportMemoHttpOut parseData(JSONObject jsonObject)
			throws JSONException {
		ReportMemoHttpOut out = new ReportMemoHttpOut();
		out.parseData(jsonObject);
		return out;
	}
}
