/*
 * Turns data.footprintList into one FootprintBean per array element, in reply order. Each bean
 * holds the user, car number, address, type, coordinates, last time and total count.
 */
package com.dg11185.car.net.record;

import com.dg11185.car.net.HttpOut;
import com.dg11185.car.record.bean.FootprintBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordGetFootprintHttpOut extends HttpOut {

	/**
	 * New on every parse; it is empty rather than null when footprintList is missing.
	 */
	public List<FootprintBean> list;

	@Override
	public void parseData(JSONObject jsonObject) throws JSONException {
		JSONObject data = jsonObject.optJSONObject("data");
		list = new ArrayList<FootprintBean>();

		JSONArray array = data.optJSONArray("footprintList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				FootprintBean bean = new FootprintBean();
				bean.userId = object.optLong("userId");
				bean.carNumber = object.optString("carNumber");
				bean.address = object.optString("address");
				bean.typeId = object.optInt("typeId");
				// A missing lat or lng becomes NaN through optDouble, not 0.
				bean.lat = object.optDouble("lat");
				bean.lng = object.optDouble("lng");
				bean.lastTime = object.optString("lastTime");
				// totalTimes falls back to 0 when absent.
				bean.totalTimes = object.optInt("totalTimes");
				
				list.add(bean);
			}
		}

	}

}
