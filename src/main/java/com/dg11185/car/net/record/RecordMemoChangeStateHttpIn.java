/*
 * Builds the memo/changeState.do request that sets the state of one reminder for a user and parses
 * the reply into RecordMemoChangeStateHttpOut.
 */
package com.dg11185.car.net.record;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录提醒状态修改
 */
public class RecordMemoChangeStateHttpIn extends HttpIn<RecordMemoChangeStateHttpOut> {

	public static final String METHOD_NAME = "memo/changeState.do";

	/**
	 * memoId and state are sent as strings, exactly as passed, with no check of their values.
	 */
	public RecordMemoChangeStateHttpIn(int userId, String memoId, String state) {
		setMethodName(METHOD_NAME);

		addData("userId", userId, true);
		addData("memoId", memoId, true);
		addData("state", state, true);
	}

	@Override
	protected RecordMemoChangeStateHttpOut parseData(JSONObject jsonObject)
			throws JSONException {
		RecordMemoChangeStateHttpOut out = new RecordMemoChangeStateHttpOut();
		out.parseData(jsonObject);
		return out;
	}
}
