/*
 * Request descriptor for product/getByMerchantId.do: the constructor registers the method name,
 * and parseData wraps the reply in a new ShopGroupHttpOut.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopGroupHttpIn extends HttpIn<ShopGroupHttpOut> {

    public final static String METHOD_NAME = "product/getByMerchantId.do";

    public ShopGroupHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected ShopGroupHttpOut parseData(JSONObject json) throws JSONException {
        ShopGroupHttpOut response = new ShopGroupHttpOut();
        response.parseData(json);
        return response;
    }

}
