/*
 * Turns data.footprintDetailList into FootprintDetailBean objects that carry type id, type name,
 * time and the str field, keeping reply order.
 */
package com.dg11185.car.net.record;

import com.dg11185.car.net.HttpOut;
import com.dg11185.car.record.bean.FootprintDetailBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordGetFootprintDetailHttpOut extends HttpOut {

	/**
	 * Rebuilt on each parse; it stays empty when the reply has no footprintDetailList.
	 */
	public List<FootprintDetailBean> list;

	@Override
	public void parseData(JSONObject jsonObject) throws JSONException {

		// Assumes a data object is present; if it is missing, the array lookup below throws
		// NullPointerException.
		JSONObject data = jsonObject.optJSONObject("data");
		list = new ArrayList<FootprintDetailBean>();

		JSONArray array = data.optJSONArray("footprintDetailList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				FootprintDetailBean bean = new FootprintDetailBean();
				bean.typeId = object.optInt("typeId");
				bean.typeName = object.optString("typeName");
				bean.time = object.optString("time");
				bean.str = object.optString("str");
				
				list.add(bean);
			}
		}

	}
}
