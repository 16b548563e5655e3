/*
 * Parses a page of saved items from "data"."collectionList" into Group beans. The total comes from
 * "pageInfo". The "collectionType" flag marks shop entries, which also receive a label.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.db.bean.Group;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteListHttpOut extends HttpOut {

    public int total;
    public List<Group> list;

    @Override
    public void parseData(JSONObject data) throws JSONException {
        // pageInfo: 翻页信息
        JSONObject pObj = data.optJSONObject("data");
        // Both "data" and "pageInfo" must exist; otherwise parsing fails on null before any item
        // is read.
        JSONObject pageObj = pObj.optJSONObject("pageInfo");
        total = pageObj.optInt("totalRows");
        list = new ArrayList<>();
        JSONArray jArray = pObj.optJSONArray("collectionList");

        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObj = jArray.optJSONObject(i);
                Group item = new Group();
                item.distance = jObj.optInt("distance");
                item.id = jObj.optInt("collectionId");
                item.coverUrl = jObj.optString("cover");
                // A missing price becomes NaN through optDouble, and it stays NaN after the float
                // cast.
                item.price = (float) jObj.optDouble("price");
                item.orgPrice = (float) jObj.optDouble("originalPrice");
                item.sales = jObj.optInt("sales");

                // collectionType 1: shop favorite, defaults to 2
                item.isShopFavorite = jObj.optInt("collectionType", 2) == 1;
                // Both branches read shopName and name from the same keys; only shop favorites add
                // landMark, taken from "label".
                if (item.isShopFavorite) {
                    item.shopName = jObj.optString("merchantName");
                    item.name = jObj.optString("productName");
                    item.landMark = jObj.optString("label");
                } else {
                    item.shopName = jObj.optString("merchantName");
                    item.name = jObj.optString("productName");
                }

                list.add(item);
            }

        }

    }

}
