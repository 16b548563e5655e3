/*
 * Reads the reply from binding a manager: the bindStatus string and, when present, a MyManager
 * record copied field by field from managerInfo.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.db.bean.MyManager;
import com.dg11185.car.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定营销员的结果：bindStatus 为 "1" 表示绑定成功，否则 myManager 是用户已绑定的营销员
 */
public class BindManagerOut extends HttpOut {
    public String bindStatus;
    public MyManager myManager;

    @Override
    public void parseData(JSONObject response) throws JSONException
    {
        // A reply without data throws JSONException, which HttpClient reports as a parse failure.
        JSONObject data = response.getJSONObject("data");
        bindStatus = data.optString("bindStatus");
        JSONObject info = data.optJSONObject("managerInfo");
        // Without managerInfo, myManager is not set; missing fields inside managerInfo become
        // empty strings.
        if (info != null) {
            myManager = new MyManager();
            myManager.managerPhone = info.optString("managerPhone");
            myManager.managerName = info.optString("managerName");
            myManager.managerSource = info.optString("managerSource");
            myManager.managerId = info.optString("managerId");
            myManager.orgName = info.optString("orgName");
            myManager.orgNo = info.optString("orgNo");
            myManager.createTime = info.optString("createTime");
        }
    }
}
