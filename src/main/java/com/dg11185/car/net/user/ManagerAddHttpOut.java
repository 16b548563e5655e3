/*
 * Nothing is read from the add-manager reply; a SUCCESS status is the whole result.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * yxsq/bindManager.do 返回，调用方只关心成功与否
 */
public class ManagerAddHttpOut extends HttpOut {

    @Override
    public void parseData(JSONObject response) throws JSONException {

    }
}
