/*
 * Request descriptor for merchant/list.do: the constructor sets the method name, and parseData
 * passes the JSON to a new ShopListHttpOut, which unpacks it into Shop beans.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopListHttpIn extends HttpIn<ShopListHttpOut> {

    public final static String METHOD_NAME = "merchant/list.do";

    public ShopListHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected ShopListHttpOut parseData(JSONObject json) throws JSONException {
        ShopListHttpOut response = new ShopListHttpOut();
        response.parseData(json);
        return response;
    }

}
