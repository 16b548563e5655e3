/*
 * Writes the user record from a login or lookup reply into the shared UserData singleton instead
 * of keeping it on this object. Fields are copied from data.user and the membership list is
 * rebuilt in place. Only after that do enable, sync and the USER_LOGIN dispatch run, so listeners
 * see the new values.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.data.UserData;
import com.dg11185.car.data.event.UserChangeEvent;
import com.dg11185.car.db.bean.Vip;
import com.dg11185.car.net.HttpOut;
import com.dg11185.car.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GainUserHttpOut extends HttpOut {
    @Override
    public void parseData(JSONObject response) throws JSONException {
        UserData userData = UserData.getInstance();
        JSONObject object = response.optJSONObject("data").optJSONObject("user");

        String sessionId = response.optJSONObject("data").optString("sessionId");
        // optString gives an empty string for a missing key, so a reply without sessionId keeps
        // the session already stored.
        if (sessionId != null && !sessionId.isEmpty()) {
            userData.sessionId = response.optJSONObject("data").optString("sessionId");
        }

        userData.id = object.optInt("ids");
        userData.name = object.optString("username");
        userData.tel = object.optString("mobilephone");
        userData.sex = object.optString("gender");
        userData.avatar = object.optString("userPhoto");
        userData.areaNum = object.optString("areaNum");
        userData.address = object.optString("address");
        userData.managerId = object.optInt("managerId");
        userData.managerId = object.optInt("managerId");
        Logger.e("managerId " +object.optString("managerId"));

        // load vip list
        if (null == userData.vipList) {
            userData.vipList = new ArrayList<Vip>();
        } else {
            // The existing list object is cleared and reused rather than replaced, so other
            // holders of vipList see the new entries.
            userData.vipList.clear();
        }
        JSONArray list = object.optJSONArray("memberTypeList");
        // Without memberTypeList the list stays empty after the clear.
        if (null != list) {
            for (int i = 0; i < list.length(); ++i) {
                Vip vip = new Vip();
                JSONObject item = list.optJSONObject(i);
                // Each entry maps ids, names, typePhoto, areaNum and validTime onto a Vip. Missing
                // strings become empty and a missing id becomes 0.
                vip.id = item.optInt("ids");
                vip.name = item.optString("names");
                vip.logo = item.optString("typePhoto");
                vip.areaNum = item.optString("areaNum");
                vip.validTime = item.optString("validTime");

                userData.vipList.add(vip);
            }
        }

        // cache
        UserData.enable();
        userData.sync();
        // Dispatched last so handlers read data that has already been synced.
        userData.dispatch(new UserChangeEvent(UserChangeEvent.USER_LOGIN, null));
    }
}
