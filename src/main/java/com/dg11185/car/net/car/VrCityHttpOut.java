/*
 * Parses a city-list reply into City beans, giving each the parent id passed in at construction
 * and packing four numeric fields into one decimal-coded unityId.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.db.bean.City;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VrCityHttpOut extends HttpOut {

	private int cityPid;

	public List<City> cityList;

	/**
	 * Package-private, so the parent id is supplied by VrCityHttpIn in this package.
	 */
	VrCityHttpOut(int pid) {
		this.cityPid = pid;
	}

	@Override
	public void parseData(JSONObject json) throws JSONException {
		JSONObject jsonData = json.optJSONObject("data");

		cityList = new ArrayList<City>();
		JSONArray jsonCity2List = jsonData.optJSONArray("cityList");
		// A missing cityList leaves cityList empty rather than null.
		if (jsonCity2List != null) {
			for (int j = 0; j < jsonCity2List.length(); j++) {
				JSONObject jsonCity = jsonCity2List.optJSONObject(j);
				City city = new City();
				city.id = jsonCity.optInt("ids");
				city.name = jsonCity.optString("cityName");
				city.area = jsonCity.optString("cityCode");
				city.license = jsonCity.optString("provShort");
				city.pid = cityPid;

				// Packs the fields as decimal digits: needFrame is the thousands, frameNo the
				// hundreds, needEngine the tens and engineNo the units. For example 1, 6, 1, 0
				// gives 1000 + 600 + 10 + 0 = 1610. Digits stay separable only while each value is
				// 0 to 9.
				city.unityId = jsonCity.optInt("needFrame", 0) * 1000;
				city.unityId += jsonCity.optInt("frameNo", 0) * 100;
				city.unityId += jsonCity.optInt("needEngine", 0) * 10;
				city.unityId += jsonCity.optInt("engineNo", 0);

				cityList.add(city);
			}
		}
	}

}
