/*
 * Response types implement parseData to fill their fields from response JSON.
 */
package com.dg11185.car.net;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpOut {
    public abstract void parseData(JSONObject rawData) throws JSONException;
}
