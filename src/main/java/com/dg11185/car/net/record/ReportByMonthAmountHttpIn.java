/*
 * Builds the record/reportByMonthAmount.do request for a user's totals over the recent monthAmount
 * months, parsed into ReportByMonthAmountHttpOut's sorted monthly list and rounded maximum.
 */
package com.dg11185.car.net.record;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 近几个月的按月统计数据
 */
public class ReportByMonthAmountHttpIn extends
		HttpIn<ReportByMonthAmountHttpOut> {

	public static final String METHOD_NAME = "record/reportByMonthAmount.do";

	public ReportByMonthAmountHttpIn(int userId, int monthAmount) {
		setMethodName(METHOD_NAME);

		addData("userId", userId, true);
		addData("monthAmount", monthAmount, true);
	}

	@Override
	protected ReportByMonthAmountHttpOut parseData(JSONObject jsonObject)
			throws JSONException {
		ReportByMonthAmountHttpOut out = new ReportByMonthAmountHttpOut();
		out.parseData(jsonObject);
		return out;
	}
}
