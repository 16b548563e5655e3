/*
 * Parses a paged activity-list reply into the overall row count and a list of summary Hot beans,
 * one per entry in data.activityList.
 */
package com.dg11185.car.net.hot;

import com.dg11185.car.db.bean.Hot;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListHttpOut extends HttpOut {

	public int total;

	public List<Hot> list;

	@Override
	public void parseData(JSONObject json) throws JSONException {
		JSONObject jsonAll = json.optJSONObject("data");

		JSONObject jsonPageInfo = jsonAll.optJSONObject("pageInfo");
		// totalRows spans all pages; a missing pageInfo throws NullPointerException and a missing
		// totalRows gives 0.
		total = jsonPageInfo.optInt("totalRows");

		list = new ArrayList<Hot>();
		JSONArray jsonHotArray = jsonAll.optJSONArray("activityList");
		// A missing activityList leaves list empty rather than null.
		if (jsonHotArray != null) {
			for (int j = 0; j < jsonHotArray.length(); j++) {
				JSONObject jsonHot = jsonHotArray.optJSONObject(j);
				Hot hot = new Hot();
				hot.id = jsonHot.optInt("ids");
				hot.name = jsonHot.optString("names");
				hot.startTime = jsonHot.optLong("beginTime");
				hot.endTime = jsonHot.optLong("endTime");
				hot.url = jsonHot.optString("cover");
				// linkUrl is filled here from url, which the userActivityList parser does not
				// read.
				hot.linkUrl = jsonHot.optString("url");
				// activityType is offset by 10, so a missing type becomes 10.
				hot.type = jsonHot.optInt("activityType") + 10;
				hot.state = jsonHot.optInt("state");

				hot.join = jsonHot.optInt("joinPerson");
				hot.like = jsonHot.optInt("likeCount");
				hot.tag = jsonHot.optString("tag");
				hot.theme = jsonHot.optInt("activityTheme");
				hot.operator = jsonHot.optInt("clickType");

				list.add(hot);
			}
		}
	}

}
