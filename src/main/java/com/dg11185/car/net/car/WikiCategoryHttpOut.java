/*
 * Parses data.wikiCategoryList into a list of WikiCategory beans.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.db.bean.WikiCategory;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WikiCategoryHttpOut extends HttpOut {

	public ArrayList<WikiCategory> arrayList;

	@Override
	public void parseData(JSONObject json) throws JSONException {
		JSONArray jsonArray = json.optJSONObject("data").optJSONArray("wikiCategoryList");
		arrayList = new ArrayList<WikiCategory>();
		for (int i = 0; i < jsonArray.length(); i++) {
			WikiCategory bean = new WikiCategory();
			// getJSONObject and getString throw JSONException when an entry or its ids, names or
			// icon is missing, so one incomplete entry stops the whole parse.
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			bean.ids = jsonObject.getString("ids");
			bean.names = jsonObject.getString("names");
			bean.icon = jsonObject.getString("icon");
			arrayList.add(bean);
		}
	}

}
