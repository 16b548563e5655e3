/*
 * Reads the top-level industry categories from data.industrys into Industry objects. All of them
 * are placed under the root parent and ranked by their position in the reply.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.db.bean.Industry;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一级行业分类.
 *
 */

public class IndustryHttpOut extends HttpOut {
    /**
     * Recreated on each parse; it is empty when the reply has no industrys array.
     */
    public List<Industry> list;

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONObject jData = data.optJSONObject("data");
        JSONArray array = jData.optJSONArray("industrys");
        list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jIndustry = array.optJSONObject(i);
                Industry industry = new Industry();
                industry.id = jIndustry.optInt("industryId");
                industry.name = jIndustry.optString("industryName");
                industry.url = jIndustry.optString("industryUrl");
                // Every industry parsed here is top level, so its parent is the root id.
                industry.pid = Industry.ROOT_ID;
                // The weight is the one-based position in the array, so the third entry gets
                // weight 3.
                industry.weight = i + 1;
                list.add(industry);
            }
        }
    }
}
