/*
 * Builds a record/list.do request for one user and record time, with paging keys, and parses the
 * reply into ListHttpOut's flat record list.
 */
package com.dg11185.car.net.record;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取记录列表
 */
public class ListHttpIn extends HttpIn<ListHttpOut> {
	
	private static final String METHOD_NAME = "record/list.do";

	/**
	 * Fixes the page size at 10 and sends no page.curPage key at all.
	 */
	public ListHttpIn(int userId, String recordTime) {
		setMethodName(METHOD_NAME);
		addData("userId", userId, true);
		addData("recordTime", recordTime, true);
		addData("page.rowsPerPage", 10, true);
	}
	
	/**
	 * Paging chosen by the caller; userId is taken and sent as a String here, unlike the int in
	 * the other constructor.
	 */
	public ListHttpIn(String userId, String recordTime, int curPage, int rowsPerPage) {
		setMethodName(METHOD_NAME);
		addData("userId", userId, true);
		addData("recordTime", recordTime, true);
		addData("page.curPage", curPage, true); 
		addData("page.rowsPerPage", rowsPerPage, true);
	}

	@Override
	protected ListHttpOut parseData(JSONObject jsonObject) throws JSONException {
		ListHttpOut out = new ListHttpOut();
		out.parseData(jsonObject);
		return out;
	}
}
