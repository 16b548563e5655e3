/*
 * Request descriptor for merchant/detail.do: the constructor registers the method name, and
 * parseData delegates to a new ShopDetailHttpOut, which fills a single Shop.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailHttpIn extends HttpIn<ShopDetailHttpOut> {

    public final static String METHOD_NAME = "merchant/detail.do";

    public ShopDetailHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected ShopDetailHttpOut parseData(JSONObject json) throws JSONException {
        ShopDetailHttpOut response = new ShopDetailHttpOut();
        response.parseData(json);
        return response;
    }

}
