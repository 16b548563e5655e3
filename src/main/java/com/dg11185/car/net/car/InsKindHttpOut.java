/*
 * Reads data.kindList into a list of InsKind, taking the id, type, name and description straight
 * from each entry.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.db.bean.InsKind;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsKindHttpOut extends HttpOut {

    public List<InsKind> list;

    @Override
    public void parseData(JSONObject response) throws JSONException {

        JSONObject data = response.optJSONObject("data");

        // list is replaced on every call and stays empty when kindList is absent. Unlike the quote
        // parsers, type here comes from kindType rather than being derived from the id.
        list = new ArrayList<>();
        JSONArray jsonArray = data.optJSONArray("kindList");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);

                InsKind insKind = new InsKind();

                insKind.id = jsonObject.optInt("ids");
                insKind.type = jsonObject.optInt("kindType");
                insKind.name = jsonObject.optString("kindName");
                insKind.description = jsonObject.optString("descn");

                list.add(insKind);
            }
        }
    }
}
