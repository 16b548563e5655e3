/*
 * Reads fuel prices from the first element of data.oilPrices into a list of Oil name and price
 * pairs. Later elements are ignored, and an empty array gives an empty list. Each call replaces
 * oilList.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.db.bean.Oil;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：OilHttpOut <br>
 * 类描述：获取油价接口返回值 <br>
 */
public class OilHttpOut extends HttpOut {
    public List<Oil> oilList;

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        JSONObject data = jsonObject.optJSONObject("data");
        JSONArray array = data.optJSONArray("oilPrices");
        oilList = new ArrayList<>();
        if(array.length() > 0){
            JSONArray priceArray = array.optJSONObject(0).optJSONArray("price");
            for (int i = 0; i < priceArray.length(); i++) {
                JSONObject priceObject = priceArray.optJSONObject(i);
                Oil oil = new Oil();
                oil.name = priceObject.optString("type");
                // The price is stored as the string sent by the server, not converted to a number.
                oil.price = priceObject.optString("price");
                oilList.add(oil);
            }
        }
    }
}
