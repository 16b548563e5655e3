/*
 * Parses a paged list of a merchant's preferential offers. total comes from
 * data.pageInfo.totalRows, and each entry of data.preferentials becomes a Favor appended to list
 * in reply order. An absent array leaves list empty but non-null.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.db.bean.Favor;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopFavorHttpOut extends HttpOut {

    public int total;
    public List<Favor> list;

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONObject jdata = data.optJSONObject("data");
        total = jdata.optJSONObject("pageInfo").optInt("totalRows");
        list = new ArrayList<Favor>();
        JSONArray array = jdata.optJSONArray("preferentials");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                Favor favor = new Favor();
                favor.score = item.optInt("preferentialScore");
                favor.id = item.optInt("preferentialId");
                favor.name = item.optString("preferentialName");
                favor.coverUrl = item.optString("preferentialCover");
                favor.description = item.optString("preferentialBrief");
                favor.stock = item.optInt("stock");
                favor.sales = item.optInt("sales");
                favor.label = item.optString("label");

                // Defaults to 0 when memberTypeId is absent; vipLogo is read from typePhoto
                // whatever the id is.
                favor.vipId = item.optInt("memberTypeId", 0);
                favor.vipLogo = item.optString("typePhoto");
                list.add(favor);
            }
        }
    }
}
