/*
 * Maps the trafficIllegals array of a reply into Violate beans, one per entry, and leaves list
 * empty when the array is absent.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.db.bean.Violate;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VrQueryHttpOut extends HttpOut {

	public List<Violate> list;

	@Override
	public void parseData(JSONObject json) throws JSONException {
		JSONObject jsonData = json.optJSONObject("data");

		list = new ArrayList<Violate>();
		JSONArray jsonViolates = jsonData.optJSONArray("trafficIllegals");
		if (jsonViolates != null) {
			for (int j = 0; j < jsonViolates.length(); j++) {
				JSONObject jsonViolate = jsonViolates.optJSONObject(j);
				Violate violate = new Violate();
				violate.id = jsonViolate.optInt("wzNum");
				// wzType defaults to 2 when absent, so isLocal is true only when the server sends
				// exactly 1.
				violate.isLocal = jsonViolate.optInt("wzType", 2) == 1;
				// payAvailable defaults to 0, so canProxy is true only for an explicit 1.
				violate.canProxy = jsonViolate.optInt("payAvailable", 0) == 1;
				violate.action = jsonViolate.optString("act");
				violate.place = jsonViolate.optString("area");
				// handled is kept as a raw int and is 0 when absent.
				violate.state = jsonViolate.optInt("handled");
				violate.license = jsonViolate.optString("carNumber");
				violate.city = jsonViolate.optString("city");
				violate.province = jsonViolate.optString("province");
				violate.code = jsonViolate.optString("code");
				violate.datetime = jsonViolate.optString("wzDate");
				violate.point = jsonViolate.optInt("fen");
				// optDouble returns NaN for a missing money value, and the cast keeps it as
				// Float.NaN.
				violate.fine = (float) jsonViolate.optDouble("money");
				list.add(violate);
			}
		}
	}

}
