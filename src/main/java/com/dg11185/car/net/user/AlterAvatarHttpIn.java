/*
 * Request for the user/modifyUserPhoto.do method. Its constructor adds no fields, and it hands the
 * response JSON to AlterAvatarHttpOut to parse.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class AlterAvatarHttpIn extends HttpIn<AlterAvatarHttpOut> {
    private static final String METHOD_NAME = "user/modifyUserPhoto.do";

    public AlterAvatarHttpIn() {
        this.setMethodName(METHOD_NAME);
    }

    @Override
    protected AlterAvatarHttpOut parseData(JSONObject response) throws JSONException {
        AlterAvatarHttpOut out = new AlterAvatarHttpOut();
        out.parseData(response);
        return out;
    }
}
