/*
 * Parses a paged wiki reply into the overall row count and a list of Wiki beans.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.db.bean.Wiki;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WikiListHttpOut extends HttpOut {

	public int total;

	public List<Wiki> list;

	@Override
	public void parseData(JSONObject json) throws JSONException {
		JSONObject jsonObject = json.optJSONObject("data");
		JSONArray jsonArray = jsonObject.optJSONArray("wikiList");

		JSONObject jsonPageInfo = jsonObject.optJSONObject("pageInfo");
		// totalRows counts all matching rows, not just this page; it is 0 when absent.
		total = jsonPageInfo.optInt("totalRows");

		list = new ArrayList<Wiki>();
		// wikiList is not null-checked, so its absence throws NullPointerException here.
		for (int i = 0; i < jsonArray.length(); i++) {
			Wiki bean = new Wiki();
			JSONObject jsonWiki = jsonArray.optJSONObject(i);
			// Every field, numeric ones included, is stored as text; a missing key gives an empty
			// string.
			bean.ids = jsonWiki.optString("ids");
			bean.title = jsonWiki.optString("title");
			bean.cover = jsonWiki.optString("cover");
			bean.readCount = jsonWiki.optString("readCount");
			bean.likeCount = jsonWiki.optString("likeCount");
			bean.categoryId = jsonWiki.optString("categoryId");
			bean.categoryName = jsonWiki.optString("categoryName");
			bean.createTime = jsonWiki.optString("createTime");
			bean.isHot = jsonWiki.optString("isHot");
			list.add(bean);
		}
	}

}
