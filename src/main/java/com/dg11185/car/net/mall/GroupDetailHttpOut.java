/*
 * Turns a product-detail reply into one Group. It reads data.product, copies its scalar fields,
 * and then builds the optional photo, rule and package lists. When data.product is absent, group
 * is left unassigned. Each list stays unset unless its array is present, and the package list is
 * also skipped when its array is empty. Missing scalar keys fall back to org.json defaults: 0 for
 * ints, an empty string for strings and NaN for prices.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.db.bean.Group;
import com.dg11185.car.db.bean.KeyValue;
import com.dg11185.car.db.bean.Picture;
import com.dg11185.car.db.bean.Suit;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购详情 - 输出信息.
 *
 */

public class GroupDetailHttpOut extends HttpOut {
    /**
     * Filled by parseData, and not assigned when the reply has no product object.
     */
    public Group group;

    @Override
    public void parseData(JSONObject data) throws JSONException {
        // The result of the data lookup is used directly, so the reply must contain data; only a
        // missing product is handled.
        JSONObject jProduct = data.optJSONObject("data").optJSONObject("product");
        if (jProduct != null) {
            group = new Group();
            group.id = jProduct.optInt("id");
            group.name = jProduct.optString("name");
            group.coverUrl = jProduct.optString("cover");
            group.description = jProduct.optString("brief");
            group.score = jProduct.optInt("score");
            // A missing price reads as NaN and stays NaN after the cast to float.
            group.price = (float)jProduct.optDouble("price");
            group.orgPrice = (float)jProduct.optDouble("originalPrice");
            group.stock = jProduct.optInt("stock");
            group.sales = jProduct.optInt("sales");
            group.buyDeadline = jProduct.optString("buyDeadline");
            group.consumeDeadline = jProduct.optString("consumeDeadline");
            group.status = jProduct.optInt("status");
            // Only a collectionFlag of exactly 1 marks a favourite; a missing flag, 0 or any other
            // number gives false.
            group.isFavorite = jProduct.optInt("collectionFlag", 0) == 1;
            // 照片
            JSONArray jPhotos = jProduct.optJSONArray("photos");
            if (jPhotos != null) {
                group.photoList = new ArrayList<>();
                for (int i = 0; i < jPhotos.length(); i++) {
                    JSONObject jObj = jPhotos.optJSONObject(i);
                    Picture pic = new Picture();
                    pic.url = jObj.optString("url");
                    pic.describe = jObj.optString("brief");
                    group.photoList.add(pic);
                }
            }
            // 规则
            jPhotos = jProduct.optJSONArray("instructions");
            if (jPhotos != null) {
                group.rules = new ArrayList<>();
                for (int i = 0; i < jPhotos.length(); i++) {
                    JSONObject jObj = jPhotos.optJSONObject(i);
                    KeyValue kv = new KeyValue();
                    kv.key = jObj.optString("name");
                    kv.value = jObj.optString("value");
                    group.rules.add(kv);
                }
            }
            // 套餐列表
            JSONArray jSuitArray = jProduct.optJSONArray("pagckages");
            // An empty packages array leaves suitList unset, while photos and rules get an empty
            // list for an empty array.
            if (jSuitArray != null && jSuitArray.length() > 0) {
                List<Suit> suitList = new ArrayList<>();
                for (int i = 0; i < jSuitArray.length(); i++) {
                    JSONObject jPackage = jSuitArray.optJSONObject(i);
                    Suit suit = new Suit();
                    suit.id = jPackage.optInt("id");
                    suit.name = jPackage.optString("name");
                    suit.price = jPackage.optString("price");
                    suit.amount = jPackage.optInt("amount");
                    suit.unit = jPackage.optString("unit");
                    // Every package parsed here is flagged as an item.
                    suit.isItem = true;
                    suitList.add(suit);
                }
                // 设置后端返回的套餐集合
                group.suitList = suitList;
            }
        }
    }
}
