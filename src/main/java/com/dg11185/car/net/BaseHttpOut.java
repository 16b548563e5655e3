/*
 * Empty response type: parseData ignores the JSON and keeps no fields.
 */
package com.dg11185.car.net;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHttpOut extends HttpOut {
    @Override
    public void parseData(JSONObject rawData) throws JSONException {

    }
}
