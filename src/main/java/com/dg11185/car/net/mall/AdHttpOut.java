/*
 * Converts an ad-list response into Ad beans. It reads the array "data"."list" and builds one Ad
 * per entry. The result is left in the public adList field for the caller that started AdHttpIn.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.db.bean.Ad;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdHttpOut extends HttpOut {

    public List<Ad> adList;

    @Override
    public void parseData(JSONObject data) throws JSONException {
        // Assumes the response carries a "data" object; if it is missing, obj is null and the next
        // lookup fails.
        JSONObject obj = data.optJSONObject("data");
        // The list is created before the array check, so a reply without "list" yields an empty
        // adList rather than null.
        adList = new ArrayList<>();
        JSONArray jArray = obj.optJSONArray("list");
        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObj = jArray.optJSONObject(i);
                Ad ad = new Ad();
                // Wire keys differ from field names: "ids" goes to id, "imgUrl" to url, and "url"
                // to keyWord; a missing int becomes 0 and a missing string becomes "".
                ad.id = jObj.optInt("ids");
                ad.name = jObj.optString("title");
                ad.url = jObj.optString("imgUrl");
                ad.keyWord = jObj.optString("url");
                ad.description = jObj.optString("description");
                ad.action = jObj.optInt("clickType");
                adList.add(ad);
            }
        }
    }

}
