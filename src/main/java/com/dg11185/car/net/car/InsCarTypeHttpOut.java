/*
 * Reads a car-model search result into a list of CarType. Every entry carries the sessionId shared
 * by the whole response, plus its own raw JSON text.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.db.bean.CarType;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsCarTypeHttpOut extends HttpOut {

    /**
     * list stays null when the response has no data object, and is an empty list when carModleList
     * is absent.
     */
    public List<CarType> list;
    public String tips;

    @Override
    public void parseData(JSONObject response) throws JSONException {

        JSONObject data = response.optJSONObject("data");
        if (data != null) {
            // There is one sessionId per response, and it is copied onto every CarType below.
            String sessionId = data.optString("sessionId");
            //提示信息
            tips = data.optString("tips");
            list = new ArrayList<>();

            JSONArray jsonArray = data.optJSONArray("carModleList");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    CarType carType = new CarType();
                    carType.modelNo = jsonObject.optString("modelNo");
                    carType.modelName = jsonObject.optString("modelName");
                    carType.brandName = jsonObject.optString("brandName");
                    //新车购置价
                    carType.newCarPrice = jsonObject.optInt("newCarPrice");
                    carType.limitLoadPerson = jsonObject.optInt("limitLoadPerson");
                    carType.gasOut = jsonObject.optInt("gasOut");
                    carType.modelFamily = jsonObject.optString("modelFamily");
                    carType.importFlag = jsonObject.optString("importFlag");
                    carType.model = jsonObject.optString("model");
                    carType.wholeWeight = jsonObject.optInt("wholeWeight");
                    carType.loadWeight = jsonObject.optInt("loadWeight");
                    carType.modelDescription = jsonObject.optString("modelDescn");
                    carType.marketTime = jsonObject.optString("marketTime");
                    carType.sessionId = sessionId;
                    // The whole source object is kept as text, so fields not copied above remain
                    // available to later code.
                    carType.jsonStr = jsonObject.toString();

                    list.add(carType);
                }
            }
        }
    }
}
