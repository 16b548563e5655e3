/*
 * Builds one Hot bean from an activity-detail reply. The activity object supplies most fields,
 * while the enclosing data object supplies the join and like states and the image list. When
 * data.activity is absent, hot stays null.
 */
package com.dg11185.car.net.hot;

import com.dg11185.car.db.bean.Hot;
import com.dg11185.car.db.bean.Picture;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetailHttpOut extends HttpOut {

	public Hot hot;

	@Override
	public void parseData(JSONObject json) throws JSONException {
		JSONObject jsonAll = json.optJSONObject("data");
		JSONObject jsonHot = jsonAll.optJSONObject("activity");
		if (jsonHot != null) {
			hot = new Hot();
			hot.id = jsonHot.optInt("ids");
			hot.name = jsonHot.optString("names");
			hot.startTime = jsonHot.optLong("beginTime");
			hot.endTime = jsonHot.optLong("endTime");
			hot.url = jsonHot.optString("cover");
			// activityType is offset by 10, so a missing type becomes 10 and type 2 becomes 12.
			hot.type = jsonHot.optInt("activityType") + 10;
			hot.state = jsonHot.optInt("state");

			hot.comment = jsonHot.optInt("commentCount");
			hot.join = jsonHot.optInt("joinPerson");
			hot.like = jsonHot.optInt("likeCount");
			hot.linkUrl = jsonHot.optString("url");

			// The local optString maps a JSON null to an empty string, so the concatenation below
			// never inserts the text null.
			hot.areaName = optString(jsonHot, "areaName");
			hot.maxPerson = jsonHot.optInt("maxPerson");
			hot.read = jsonHot.optInt("readCount");
			hot.host = jsonHot.optString("creator");
			hot.createTime = jsonHot.optLong("createTime");
			hot.detail = jsonHot.optString("detail");
			hot.address = optString(jsonHot, "address");
			// address becomes areaName followed by address, e.g. "A" + "B" gives "AB"; only when
			// both are empty is the fixed placeholder string used.
			hot.address = hot.areaName + hot.address;
			if (hot.address.length() == 0) {
				hot.address = "暂无";
			}
			hot.tag = jsonHot.optString("tag");
			// joinState and likeState are read from data, not from activity, and only the value 1
			// counts as true.
			hot.joined = jsonAll.optInt("joinState", 0) == 1;
			hot.liked = jsonAll.optInt("likeState", 0) == 1;
			hot.theme = jsonHot.optInt("activityTheme");
			hot.operator = jsonHot.optInt("clickType");

			List<Picture> photoList = new ArrayList<Picture>();
			JSONArray jsonAdArray = jsonAll.optJSONArray("activityImgs");
			if (jsonAdArray != null) {
				for (int i = 0; i < jsonAdArray.length(); i++) {
					JSONObject jsonAd = jsonAdArray.optJSONObject(i);
					Picture bean = new Picture();
					// describe is always empty here; only url comes from the JSON.
					bean.describe = "";
					bean.url = jsonAd.optString("url");
					photoList.add(bean);
				}
			}
			// photoList is set even when activityImgs is absent, so it is then an empty list
			// rather than null.
			hot.photoList = photoList;
		}
	}

	/**
	 * Returns an empty string for a missing key or an explicit JSON null, since isNull is true in
	 * both cases, and otherwise the value as text.
	 */
	public static String optString(JSONObject json, String key) {
		if (json.isNull(key)) {
			return "";
		} else {
			return json.optString(key, "");
		}
	}

}
