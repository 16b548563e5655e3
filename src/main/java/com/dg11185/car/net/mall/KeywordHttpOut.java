/*
 * Parses the keyword suggestions shown while typing into Recommend entries, each holding a keyword
 * and its result count.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.db.bean.Recommend;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入时的候选关键字及其结果数
 */
public class KeywordHttpOut extends HttpOut {

    public List<Recommend> list;

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        // The list is rebuilt on each parse and stays empty when data has no candidates array.
        list = new ArrayList<>();
        JSONArray array = jsonObject.optJSONObject("data").optJSONArray("candidates");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                Recommend recommend = new Recommend();
                recommend.keyword = object.optString("keyword");
                // A missing or non-numeric count becomes 0.
                recommend.count = object.optInt("count");
                list.add(recommend);
            }
        }
    }
}
