/*
 * Copies projName, busType and codeVal from the response's data object into project, type and
 * code. A missing key yields an empty string rather than null.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

public class DecodeHttpOut extends HttpOut {
    public String project;
    public String type;
    public String code;

    @Override
    public void parseData(JSONObject response) throws JSONException {
        JSONObject object = response.optJSONObject("data");
        this.project = object.optString("projName");
        this.type = object.optString("busType");
        this.code = object.optString("codeVal");
    }
}
