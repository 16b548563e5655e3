/*
 * Parses a manager lookup reply into status, message and, on success, a MyManager read from
 * data.managerInfo.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.db.bean.MyManager;
import com.dg11185.car.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

public class GetManagerInfoOut extends HttpOut{
    public String status;
    public String message;
    private MyManager myManager;

    /**
     * Returns null unless status was SUCCESS and managerInfo was parsed.
     */
    public MyManager getMyManager()
    {
        return myManager;
    }

    @Override
    public void parseData(JSONObject response) throws JSONException
    {
            // A JSONException, such as from a missing status, message, data or managerInfo, is
            // caught and printed. The method then returns normally with whatever fields were set
            // before it.
            try {
                status = response.getString("status");
                message = response.getString("message");
                // Only the exact string SUCCESS builds a MyManager. Its six fields use optString
                // and default to empty strings.
                if (status.equals("SUCCESS")) {
                    JSONObject data = response.getJSONObject("data");
                    JSONObject info = data.getJSONObject("managerInfo");
                    myManager = new MyManager();
                    myManager.managerPhone = info.optString("managerPhone");
                    myManager.managerName = info.optString("managerName");
                    myManager.managerSource = info.optString("managerSource");
                    myManager.managerId = info.optString("managerId");
                    myManager.orgName = info.optString("orgName");
                    myManager.orgNo = info.optString("orgNo");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }
}
