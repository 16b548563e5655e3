/*
 * Builds the record/recordList.do request whose reply RecordListHttpOut groups by record date.
 */
package com.dg11185.car.net.record;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * record/recordList(获取记账列表)
 */
public class RecordListHttpIn extends HttpIn<RecordListHttpOut> {

	public static final String METHOD_NAME = "record/recordList.do";

	/**
	 * Asks for a seven-day span through daySize and sends no paging keys.
	 */
	public RecordListHttpIn(int userId, String recordTime) {
		setMethodName(METHOD_NAME);

		addData("userId", userId, true);
		addData("recordTime", recordTime, true);
		addData("daySize", 7, true); // 每周7天
	}
	
	/**
	 * Paged variant that sends page.curPage and page.rowsPerPage instead of daySize and takes
	 * userId as a String.
	 */
	public RecordListHttpIn(String userId, String recordTime, int curPage, int rowsPerPage) {
		setMethodName(METHOD_NAME);
		addData("userId", userId, true);
		addData("recordTime", recordTime, true);
		addData("page.curPage", curPage, true); 
		addData("page.rowsPerPage", rowsPerPage, true);
	}

	@Override
	protected RecordListHttpOut parseData(JSONObject jsonObject)
			throws JSONException {
		RecordListHttpOut out = new RecordListHttpOut();
		out.parseData(jsonObject);
		return out;
	}
}
