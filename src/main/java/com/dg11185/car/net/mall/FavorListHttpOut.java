/*
 * Parses a coupon-list page. Each flat entry of "data"."preferentials" is split into a Shop, built
 * from the merchant keys, and a Favor, built from the preferential keys, and the Shop is attached
 * to the Favor. The server's row total is taken from "pageInfo" separately from the list.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.db.bean.Favor;
import com.dg11185.car.db.bean.Shop;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券列表信息http结构
 *
 */
public class FavorListHttpOut extends HttpOut {

    /**
     * Comes from pageInfo.totalRows, not from list.size(), so it can differ from the number of
     * entries parsed here.
     */
    public int total;
    public List<Favor> list;

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONObject obj = data.optJSONObject("data");
        // Requires both "data" and "data"."pageInfo"; if either is missing, this line fails on
        // null.
        total = obj.optJSONObject("pageInfo").optInt("totalRows");
        list = new ArrayList<>();
        JSONArray jArray = obj.optJSONArray("preferentials");

        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {
                // jObj: 优惠券
                JSONObject jObj = jArray.optJSONObject(i);
                Favor item = new Favor();

                // A new Shop is built for every entry, so two coupons from the same merchant get
                // separate Shop objects.
                Shop shop = new Shop();
                shop.id = jObj.optInt("merchantId");
                shop.name = jObj.optString("merchantName");
                shop.landMark = jObj.optString("landMark");
                shop.parentIndustryName = jObj.optString("fatherIndustryName");
                shop.industryName = jObj.optString("industryName");
                shop.industryId = jObj.optInt("industryId");
                shop.province = jObj.optString("province");
                shop.city = jObj.optString("city");
                // The "district" value is stored in shop.count.
                shop.count = jObj.optString("district");
                shop.areaNum = jObj.optString("areaNum");
                // A missing "longitude" or "latitude" gives NaN through optDouble.
                shop.lng = jObj.optDouble("longitude");
                shop.lat = jObj.optDouble("latitude");
                shop.tel = jObj.optString("telePhone");
                shop.coverUrl = jObj.optString("merchantCover");
                shop.address = jObj.optString("address");
                // optInt truncates a fractional distance, for example 12.7 becomes 12.
                shop.distance = jObj.optInt("distance");

                item.score = jObj.optInt("preferentialScore");
                item.id = jObj.optInt("preferentialId");
                item.name = jObj.optString("preferentialName");
                item.coverUrl = jObj.optString("preferentialCover");
                item.description = jObj.optString("preferentialBrief");
                item.stock = jObj.optInt("stock");
                item.sales = jObj.optInt("sales");
                item.label = jObj.optString("label");
                item.shop = shop;

                list.add(item);
            }

        }

    }

}
