/*
 * Reads nothing from the memo state change reply; a SUCCESS status is all that callers check.
 */
package com.dg11185.car.net.record;

import com.dg11185.car.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * memo/changeState.do 返回，调用方只关心成功与否
 */
public class RecordMemoChangeStateHttpOut extends HttpOut {

	@Override
	public void parseData(JSONObject jsonObject) throws JSONException {

	}
}
