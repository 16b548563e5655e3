/*
 * Requests the user's saved items from "collection/listByUserId.do" and delegates parsing to a new
 * FavoriteListHttpOut, which returns Group beans and a row total.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteListHttpIn extends HttpIn<FavoriteListHttpOut> {

    public static final String METHOD_NAME = "collection/listByUserId.do";

    public FavoriteListHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected FavoriteListHttpOut parseData(JSONObject data) throws JSONException {
        FavoriteListHttpOut out = new FavoriteListHttpOut();
        out.parseData(data);
        return out;
    }

}
