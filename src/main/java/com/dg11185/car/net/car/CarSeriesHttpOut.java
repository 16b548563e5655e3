/*
 * Parses a series-list response into carSeriesList, one CarSeries per array element, in server
 * order.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.db.bean.CarSeries;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarSeriesHttpOut extends HttpOut {
    //返回数据
    public List<CarSeries> carSeriesList;
    public CarSeriesHttpOut(){

    }
    @Override
    public void parseData(JSONObject data) throws JSONException {
        // Needs the "data" object; without carSeries the list stays empty.
        JSONArray jsonArray=data.optJSONObject("data").optJSONArray("carSeries");
        carSeriesList = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                CarSeries item = new CarSeries();
                // getJSONObject throws JSONException if an element is not an object.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                item.id=jsonObject.optInt("ids");
                item.brandId=jsonObject.optInt("brandId");
                // There are no isNull guards here, so a missing string key yields an empty string.
                item.brandName=jsonObject.optString("brandName");
                item.name=jsonObject.optString("seriesName");
                item.name_pinyin=jsonObject.optString("pinyin");
                item.name_initial=jsonObject.optString("pinyinPrex");
                item.logo=jsonObject.optString("logoUrl");
                item.displayUrl=jsonObject.optString("bigImgUrl");
                // optInt, unlike the brand parser's getInt, turns a missing serialNum into 0
                // rather than failing.
                item.index=jsonObject.optInt("serialNum");

                carSeriesList.add(item);
            }
        }
    }
}
