/*
 * Parses a paged list of a merchant's products into Group beans. total is read from
 * data.pageInfo.totalRows, and each entry of data.products is mapped and appended to list in
 * order. A missing products array leaves the list empty.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.db.bean.Group;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopGroupHttpOut extends HttpOut {

    public int total;
    public List<Group> list;

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONObject jdata = data.optJSONObject("data");
        total = jdata.optJSONObject("pageInfo").optInt("totalRows");
        list = new ArrayList<Group>();
        JSONArray array = jdata.optJSONArray("products");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                Group group = new Group();
                group.id = item.optInt("productId");
                group.name = item.optString("productName");
                group.coverUrl = item.optString("productCover");
                group.description = item.optString("productBrief");
                group.score = item.optInt("productScore");
                // With no default given, optDouble yields NaN for a missing price, and the float
                // cast keeps it NaN; originalPrice is handled the same way into orgPrice.
                group.price = (float) item.optDouble("price");
                group.orgPrice = (float) item.optDouble("originalPrice");
                group.stock = item.optInt("stock");
                group.sales = item.optInt("sales");
                list.add(group);
            }
        }
    }
}
