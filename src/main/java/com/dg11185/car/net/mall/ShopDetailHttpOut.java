/*
 * Maps the data.merchant object of a shop-detail reply onto one Shop, including its photo gallery
 * as Picture beans. When merchant is absent, shop stays null, so callers must check it before use.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.db.bean.Picture;
import com.dg11185.car.db.bean.Shop;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailHttpOut extends HttpOut {

    /**
     * Null until parseData finds a merchant object.
     */
    public Shop shop;

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONObject jshop = data.optJSONObject("data").optJSONObject("merchant");
        if (jshop != null) {
            shop = new Shop();
            shop.id = jshop.optInt("merchantId");
            shop.name = jshop.optString("merchantName");
            shop.landMark = jshop.optString("landMark");

            shop.parentIndustryName = jshop.optString("fatherIndustryName");
            shop.industryName = jshop.optString("industryName");
            shop.industryId = jshop.optInt("industryId");

            shop.province = jshop.optString("province");
            shop.city = jshop.optString("city");
            // The district value is stored in the field named count.
            shop.count = jshop.optString("district");
            shop.areaNum = jshop.optString("areaNum");

            // These calls give no default, so a missing longitude or latitude becomes NaN rather
            // than 0.
            shop.lng = jshop.optDouble("longitude");
            shop.lat = jshop.optDouble("latitude");
            shop.tel = jshop.optString("telePhone");

            shop.coverUrl = jshop.optString("merchantCover");
            shop.address = jshop.optString("address");
            shop.score = jshop.optInt("merchantScore");
            shop.description = jshop.optString("description");
            // Only a collectionFlag of 1 marks the shop as a favorite; a missing flag counts as 0.
            shop.isFavorite = jshop.optInt("collectionFlag", 0) == 1;

            JSONArray array = jshop.optJSONArray("photos");
            // The list is created before the null check, so a shop without photos still gets an
            // empty, non-null photoList.
            shop.photoList = new ArrayList<Picture>();
            if(array != null) {

                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    Picture picture = new Picture();
                    picture.url = item.optString("url");
                    // The brief text becomes the picture's caption in describe.
                    picture.describe = item.optString("brief");
                    shop.photoList.add(picture);
                }
            }
        }
    }
}
