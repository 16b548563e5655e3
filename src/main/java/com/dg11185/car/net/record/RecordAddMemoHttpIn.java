/*
 * Builds the memo/add.do request that stores a reminder text for a user on a given date, and
 * parses the reply into RecordAddMemoHttpOut.
 */
package com.dg11185.car.net.record;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录添加提醒
 */
public class RecordAddMemoHttpIn extends HttpIn<RecordAddMemoHttpOut> {

	public static final String METHOD_NAME = "memo/add.do";

	public RecordAddMemoHttpIn(int userId, String memoDate, String memoContent) {
		setMethodName(METHOD_NAME);

		addData("userId", userId, true);
		// memoDate goes out exactly as the caller formatted it; no date parsing or checking
		// happens here.
		addData("memoDate", memoDate, true);
		addData("memoContent", memoContent, true);
	}

	@Override
	protected RecordAddMemoHttpOut parseData(JSONObject jsonObject)
			throws JSONException {
		RecordAddMemoHttpOut out = new RecordAddMemoHttpOut();
		out.parseData(jsonObject);
		return out;
	}
}
