/*
 * Turns the data.recordList array of a record list reply into one RecordBean per element, keeping
 * reply order. Fields missing from an element fall back to the org.json opt defaults: 0 for ints
 * and longs, an empty string for text, and NaN for doubles.
 */
package com.dg11185.car.net.record;

import com.dg11185.car.net.HttpOut;
import com.dg11185.car.record.bean.RecordBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListHttpOut extends HttpOut {
	
	/**
	 * Replaced by a new list on every parse; it is empty rather than null when recordList is
	 * absent.
	 */
	public List<RecordBean> recordBeans;

	@Override
	public void parseData(JSONObject jsonObject) throws JSONException {
		// Assumes the reply has a data object; without one, the optJSONArray call below throws
		// NullPointerException.
		JSONObject data = jsonObject.optJSONObject("data");
		recordBeans = new ArrayList<RecordBean>();
		
		JSONArray array = data.optJSONArray("recordList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				RecordBean recordBean = new RecordBean();
				recordBean.ids = object.optLong("ids");
				recordBean.userId = object.optLong("userId");
				recordBean.recordDate = object.optString("recordDate");
				recordBean.recordTime = object.optString("recordTime");
				recordBean.money = object.optDouble("money");
				recordBean.typeId = object.optInt("typeId");
				recordBean.typeName = object.optString("typeName");
				recordBean.distince = object.optInt("distince");
				recordBean.lat = object.optDouble("lat");
				recordBean.lng = object.optDouble("lng");
				recordBean.addTime = object.optLong("addTime");
				recordBean.remark = object.optString("remark");
				recordBean.state = object.optInt("state");
				
				// The remaining keys are copied the same way, and they must match the server's
				// spelling exactly, distince included.
				recordBean.address = object.optString("address");
				recordBean.item = object.optString("item");
				recordBean.option1 = object.optString("option1");
				recordBean.option2 = object.optString("option2");
				recordBean.carNumber = object.optString("carNumber");

				recordBeans.add(recordBean);
			}
		}
	}
}
