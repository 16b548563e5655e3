/*
 * Parses a paged selectMerList reply into the overall row count and a list of Hot beans that carry
 * product, price and merchant fields.
 */
package com.dg11185.car.net.hot;

import com.dg11185.car.db.bean.Hot;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceListHttpOut extends HttpOut {

	public int total;

	public List<Hot> list;

	@Override
	public void parseData(JSONObject json) throws JSONException {
		JSONObject jsonAll = json.optJSONObject("data");

		JSONObject jsonPageInfo = jsonAll.optJSONObject("pageInfo");
		// A missing pageInfo throws NullPointerException; a missing totalRows gives 0.
		total = jsonPageInfo.optInt("totalRows");

		list = new ArrayList<Hot>();
		JSONArray jsonHotArray = jsonAll.optJSONArray("selectMerList");
		if (jsonHotArray != null) {
			for (int j = 0; j < jsonHotArray.length(); j++) {
				JSONObject jsonHot = jsonHotArray.optJSONObject(j);
				Hot hot = new Hot();
				hot.id = jsonHot.optInt("ids");
				hot.name = jsonHot.optString("productName");
				hot.url = jsonHot.optString("cover");
				// type is always the fixed Hot.CHOICE, not an offset server value.
				hot.type = Hot.CHOICE;
				hot.state = jsonHot.optInt("state");

				// optDouble returns NaN for a missing price, and the float cast keeps it as NaN.
				hot.orgPrice = (float) jsonHot.optDouble("originalPrice");
				hot.price = (float) jsonHot.optDouble("price");
				hot.shopName = jsonHot.optString("merchantName");
				hot.shopAddress = jsonHot.optString("merchantAddress");
				// The dates come from startDate and endDate, not the beginTime and endTime keys
				// the activity parsers use.
				hot.startTime = jsonHot.optLong("startDate");
				hot.endTime = jsonHot.optLong("endDate");
				hot.shopId = jsonHot.optInt("merchantId");

				list.add(hot);
			}
		}
	}

}
