/*
 * Turns a quoted-cars reply into a page total and a list of InsCar beans, each with an InsUser
 * owner built from the same JSON entry. Callers read the public fields total and list after
 * parseData has run.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.db.bean.InsCar;
import com.dg11185.car.db.bean.InsUser;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuotedCarHttpOut extends HttpOut {

	public int total;

	public List<InsCar> list;

	@Override
	public void parseData(JSONObject json) throws JSONException {
		JSONObject jsonData = json.optJSONObject("data");

		JSONObject jsonPageInfo = jsonData.optJSONObject("pageInfo");
		// totalRows comes from data.pageInfo, so it counts rows across all pages while list holds
		// only this page; optInt gives 0 when the key is absent.
		total = jsonPageInfo.optInt("totalRows");

		JSONArray jsonCars = jsonData.optJSONArray("quotedCars");
		list = new ArrayList<InsCar>();
		// A reply without quotedCars throws NullPointerException here, while an empty array yields
		// an empty list.
		for (int i = 0; i < jsonCars.length(); i++) {
			JSONObject jsonCar = jsonCars.optJSONObject(i);
			InsCar bean = new InsCar();
			bean.areaNum = jsonCar.optString("areaNum");
			bean.license = jsonCar.optString("carNumber");
			bean.engineCode = jsonCar.optString("engineNo");
			bean.frameCode = jsonCar.optString("frameNo");
			bean.carType = jsonCar.optString("carBrand");
			bean.regDate = jsonCar.optString("regDate");
			// createTime is read as a long and becomes 0 when absent.
			bean.quoteTime = jsonCar.optLong("createTime");

			InsUser owner = new InsUser();
			owner.name = jsonCar.optString("ownerName");
			owner.tel = jsonCar.optString("telphone");
			owner.sex = jsonCar.optString("ownerSex");
			owner.cardType = jsonCar.optString("ownerIdentType");
			owner.cardCode = jsonCar.optString("ownerIdentNo");
			// The owner fields come from the same flat car entry, not from a nested object.
			bean.carHost = owner;

			list.add(bean);
		}
	}

}
