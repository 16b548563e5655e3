/*
 * Builds the record/delete.do request from a user id and a record id and turns the reply into a
 * DeleteRecordHttpOut.
 */
package com.dg11185.car.net.record;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录列表删除记录
 */
public class DeleteRecordHttpIn extends HttpIn<DeleteRecordHttpOut> {

	public static final String METHOD_NAME = "record/delete.do";

	public DeleteRecordHttpIn(int userId, long recordId) {
		setMethodName(METHOD_NAME);

		addData("userId", userId, true);
		addData("recordId", recordId, true);
	}

	/**
	 * Hands the whole response object to a fresh DeleteRecordHttpOut, which reads the fields it
	 * needs.
	 */
	@Override
	protected DeleteRecordHttpOut parseData(JSONObject jsonObject)
			throws JSONException {
		DeleteRecordHttpOut out = new DeleteRecordHttpOut();
		out.parseData(jsonObject);
		return out;
	}
}
