/*
 * Parses the current user's manager reply into status, message and, when status is SUCCESS, a
 * MyManager that also carries createTime.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.db.bean.MyManager;
import com.dg11185.car.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserManagerInfoOut extends HttpOut {
    public String status;
    public String message;
    private MyManager myManager;

    /**
     * Stays null until a SUCCESS reply containing data.managerInfo is parsed.
     */
    public MyManager getMyManager()
    {
        return myManager;
    }

    @Override
    public void parseData(JSONObject response) throws JSONException
    {
            // A missing status, message, data or managerInfo throws inside the try. The exception
            // is printed and swallowed, leaving later fields unset and myManager null.
            try {
                status = response.getString("status");
                message = response.getString("message");
                // The seven manager fields use optString, so absent keys become empty strings.
                if (status.equals("SUCCESS")) {
                    JSONObject data = response.getJSONObject("data");
                    JSONObject info = data.getJSONObject("managerInfo");
                    myManager = new MyManager();
                    myManager.managerPhone = info.optString("managerPhone");
                    myManager.managerName = info.optString("managerName");
                    myManager.managerSource = info.optString("managerSource");
                    myManager.managerId = info.optString("managerId");
                    myManager.createTime = info.optString("createTime");
                    myManager.orgName = info.optString("orgName");
                    myManager.orgNo = info.optString("orgNo");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }
}
