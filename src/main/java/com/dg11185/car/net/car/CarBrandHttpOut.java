/*
 * Turns a brand-list response into CarBrand objects kept in server order in carBrandList.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.db.bean.CarBrand;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarBrandHttpOut extends HttpOut {
    //返回数据
    public ArrayList<CarBrand> carBrandList;
    public CarBrandHttpOut(){

    }
    @Override
    public void parseData(JSONObject data) throws JSONException {
        // The "data" object must be present; a missing brandList only yields an empty list.
        JSONArray jsonArray=data.optJSONObject("data").optJSONArray("brandList");
        carBrandList = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                CarBrand carBrand = new CarBrand();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // The opt reads fall back to 0 or an empty string when a key is missing.
                carBrand.id = jsonObject.optInt("ids");
                carBrand.name = jsonObject.optString("brandName");
                carBrand.name_pinyin = jsonObject.optString("pinyin");
                carBrand.name_initial = jsonObject.optString("pinyinPrex");
                carBrand.logo = jsonObject.optString("logoUrl");
                carBrand.desc = jsonObject.optString("descn");
                // getInt is strict: a missing or non-numeric serialNum throws JSONException and
                // aborts the whole parse.
                carBrand.index = jsonObject.getInt("serialNum");

                carBrandList.add(carBrand);
            }
        }
    }
}
