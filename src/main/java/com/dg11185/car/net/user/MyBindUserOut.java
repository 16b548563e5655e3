/*
 * Parses a manager's page of bound users into a BindUser list and a total count taken from
 * data.pageInfo.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.db.bean.BindUser;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBindUserOut extends HttpOut{
    public String status; // 状态
    public int totalNum; // 总人数
    private List<BindUser> myBindUserList; // 绑定用户列表

    /**
     * Returns null when the reply has no bindUserList array or when parsing failed before the list
     * was built.
     */
    public List<BindUser> getBindUserList()
    {
        return myBindUserList;
    }

    @Override
    public void parseData(JSONObject response) throws JSONException
    {
        // Steps run in order: status, then list, then total. A JSONException stops the rest and is
        // printed and swallowed; for example, a missing totalRows leaves the list filled but
        // totalNum at 0.
        try {
            status = response.getString("status");
            JSONObject data = response.optJSONObject("data");
            JSONArray recordBindUserList = data.optJSONArray("bindUserList");
            if (recordBindUserList != null) {
                myBindUserList = new ArrayList<BindUser>();
                for (int i = 0; i < recordBindUserList.length(); ++i) {
                    JSONObject bindUser = recordBindUserList.optJSONObject(i);
                    BindUser bindUserInfo = new BindUser();
                    // All six BindUser fields are read as strings, including ids and managerId,
                    // with empty strings for missing keys.
                    bindUserInfo.ids = bindUser.optString("ids");
                    bindUserInfo.userId = bindUser.optString("userId");
                    bindUserInfo.userName = bindUser.optString("userName");
                    bindUserInfo.mobilePhone = bindUser.optString("mobilePhone");
                    bindUserInfo.managerId = bindUser.optString("managerId");
                    bindUserInfo.remark = bindUser.optString("remark");
                    myBindUserList.add(bindUserInfo);
                }
            }
            totalNum = data.optJSONObject("pageInfo").getInt("totalRows");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
