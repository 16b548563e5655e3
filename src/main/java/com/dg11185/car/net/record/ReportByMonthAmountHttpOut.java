/*
 * Reads data.reports into ReportMonthBeans and derives max, a whole number of thousands that sits
 * above the largest monthly total.
 */
package com.dg11185.car.net.record;

import com.dg11185.car.net.HttpOut;
import com.dg11185.car.record.bean.ReportMonthBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportByMonthAmountHttpOut extends HttpOut {

	/**
	 * Null when reports is missing; otherwise it is re-sorted after each add, so it ends in
	 * ReportMonthBean's own ordering.
	 */
	public List<ReportMonthBean> list;
	
	/**
	 * Stays 0 when reports is missing.
	 */
	public int max;

	@Override
	public void parseData(JSONObject jsonObject) throws JSONException {
		JSONObject data = jsonObject.optJSONObject("data");
		JSONArray array = data.optJSONArray("reports");

		if (array != null) {
			list = new ArrayList<ReportMonthBean>();
			// Starts at 0, so negative or NaN totals never raise it.
			double maxMoney = 0;

			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				ReportMonthBean bean = new ReportMonthBean();
				bean.totalMoney = object.optDouble("totalMoney");
				bean.recordMonth = object.optInt("recordMonth");
				
				if(bean.totalMoney > maxMoney) {
					maxMoney = bean.totalMoney;
				}

				list.add(bean);

				Collections.sort(list);
				
			}
			
			// 设置最大值
			if((maxMoney % 1000) > 500) {
				// Counts whole thousands and rounds up only when the remainder exceeds 500: 3600
				// gives 4, while 3500 gives 3.
				max = (int)maxMoney / 1000 + 1;
			} else {
				max = (int)maxMoney / 1000;
			}
			// Adds headroom: below 5 it adds one more thousand, otherwise a fifth more by integer
			// division. 3600 gives (4+1)*1000 = 5000, 7200 gives 7+1 = 8 and so 8000, and with no
			// positive total the result is 1000.
			if(max < 5) {
				max = (max + 1) * 1000;
			} else {
				max = (max + max / 5) * 1000;
			}
		}
	}

}
