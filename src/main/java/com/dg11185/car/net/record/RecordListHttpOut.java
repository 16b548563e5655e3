/*
 * Reads data.recordList into RecordBeans and groups them by recordDate into RecordGroups, each
 * holding its records and a running money total. The list keeps groups in the order their date
 * first appears, and a map keyed by date finds an existing group without a scan. Both hold the
 * same RecordGroup objects, so updating a group through the map also changes the listed one.
 */
package com.dg11185.car.net.record;

import com.dg11185.car.net.HttpOut;
import com.dg11185.car.net.bean.RecordGroup;
import com.dg11185.car.record.bean.RecordBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * recordList返回，按记录日期分组
 */
public class RecordListHttpOut extends HttpOut {
	
	/**
	 * Fresh on every parse; it is empty when recordList is absent.
	 */
	public List<RecordGroup> groups;

	@Override
	public void parseData(JSONObject jsonObject) throws JSONException {
		JSONObject data = jsonObject.optJSONObject("data");
		groups = new ArrayList<RecordGroup>();
		// Used only as a lookup index during this parse and dropped afterwards.
		Map<String, RecordGroup> map = new HashMap<String, RecordGroup>();
		
		JSONArray array = data.optJSONArray("recordList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				RecordBean recordBean = new RecordBean();
				recordBean.ids = object.optLong("ids");
				recordBean.userId = object.optLong("userId");
				recordBean.recordDate = object.optString("recordDate");
				recordBean.recordTime = object.optString("recordTime");
				recordBean.money = object.optDouble("money");
				recordBean.typeId = object.optInt("typeId");
				recordBean.typeName = object.optString("typeName");
				recordBean.distince = object.optInt("distince");
				recordBean.lat = object.optDouble("lat");
				recordBean.lng = object.optDouble("lng");
				recordBean.addTime = object.optLong("addTime");
				recordBean.remark = object.optString("remark");
				recordBean.state = object.optInt("state");
				
				recordBean.address = object.optString("address");
				recordBean.item = object.optString("item");
				recordBean.option1 = object.optString("option1");
				recordBean.option2 = object.optString("option2");
				recordBean.carNumber = object.optString("carNumber");
				
				// Example: dates A, B, A with money 10, 5 and 3 give group A (two records, 13) and
				// then group B (one record, 5). A record without recordDate gets the empty string
				// and joins the group for the empty date.
				if(map.containsKey(recordBean.recordDate) == true) {
					RecordGroup temp = map.get(recordBean.recordDate);
					// A missing money is NaN and turns that group's whole total into NaN.
					temp.money += recordBean.money;
					temp.data.add(recordBean);
				} else {
					RecordGroup temp = new RecordGroup();
					temp.data = new ArrayList<RecordBean>();
					temp.name = recordBean.recordDate;
					// The first record's amount seeds the total and is narrowed to float.
					temp.money = (float) recordBean.money;
					temp.data.add(recordBean);
					
					groups.add(temp);
					map.put(temp.name, temp);
				}
			}
		}
	}
}
