/*
 * Reads a manager lookup response: the status, and on SUCCESS the name and phone from
 * data.managerInfo into a Manager.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.db.bean.Manager;
import com.dg11185.car.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerGetListHttpOut extends HttpOut {

	private String status;
	private Manager manager;

	public String getStatus() {
		return status;
	}

	public Manager getManager() {
		return manager;
	}

	@Override
	public void parseData(JSONObject response) throws JSONException {
		// JSON errors are caught and printed. A missing name leaves manager null, and a missing
		// phone leaves a Manager with only its name set.
		try {
			status = response.getString("status");
			if (status.equals("SUCCESS")) {
				JSONObject jsonObject = response.getJSONObject("data").getJSONObject("managerInfo");
				if (jsonObject != null) {
					manager = new Manager();
					manager.custManagerName = jsonObject.getString("custManagerName");
					manager.custManagerPhone = jsonObject.getString("custManagerPhone");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
