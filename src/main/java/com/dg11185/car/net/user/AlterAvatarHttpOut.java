/*
 * Copies data.userPhoto from the response into userAvatar. A missing userPhoto key leaves an empty
 * string.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

public class AlterAvatarHttpOut extends HttpOut {
    public String userAvatar;

    @Override
    public void parseData(JSONObject response) throws JSONException {
        this.userAvatar = response.optJSONObject("data").optString("userPhoto");
    }
}
