/*
 * Reads a per-type spending report: the overall total plus one ReportBean for each type with its
 * amount and proportion text.
 */
package com.dg11185.car.net.record;

import com.dg11185.car.net.HttpOut;
import com.dg11185.car.record.bean.ReportBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordReportHttpOut extends HttpOut {
	
	/**
	 * NaN when the reply has no totalMoney.
	 */
	public double totalMoney;
	
	/**
	 * Left null, not empty, when reports is missing, so callers must check it before iterating.
	 */
	public List<ReportBean> list;

	@Override
	public void parseData(JSONObject jsonObject) throws JSONException {
		JSONObject data = jsonObject.optJSONObject("data");
		totalMoney = data.optDouble("totalMoney");
		
		JSONArray array = data.optJSONArray("reports");
		if(array != null) {
			list = new ArrayList<ReportBean>();
			
			for(int i=0;i < array.length();i++) {
				JSONObject object = array.optJSONObject(i);
				ReportBean reportBean = new ReportBean();
				reportBean.typeId = object.optInt("typeId");
				reportBean.typeName = object.optString("typeName");
				reportBean.typeMoney = object.optDouble("typeMoney");
				// The proportion is kept as the server's text; a missing value becomes "0%".
				reportBean.proportion = object.optString("proportion", "0%");
				
				list.add(reportBean);
			}
		}
	}

}
