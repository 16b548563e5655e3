/*
 * Request descriptor for preferential/getByMerchantId.do: the constructor sets the method name,
 * and parseData hands the reply to a new ShopFavorHttpOut, which unpacks it into Favor beans.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopFavorHttpIn extends HttpIn<ShopFavorHttpOut>{

    public final static String METHOD_NAME = "preferential/getByMerchantId.do";

    public ShopFavorHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected ShopFavorHttpOut parseData(JSONObject json) throws JSONException {
        ShopFavorHttpOut response = new ShopFavorHttpOut();
        response.parseData(json);
        return response;
    }

}
