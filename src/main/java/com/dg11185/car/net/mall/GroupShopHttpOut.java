/*
 * Parses a paged list of merchants into Shop objects. The total row count comes from
 * data.pageInfo, and each data.merchants entry becomes one Shop, in array order. The list is
 * recreated on every call, so a reply without a merchants array gives an empty list. Missing keys
 * fall back to org.json defaults.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.db.bean.Shop;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购套餐相关商家列表 - 返回数据.
 *
 */

public class GroupShopHttpOut extends HttpOut {
    /** 总条数. */
    public int total;

    /**
     * Its size comes from the merchants array and need not equal total, which is read separately.
     */
    public List<Shop> list;

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONObject jData = data.optJSONObject("data");

        // pageInfo is dereferenced directly, so the reply must include it, as well as data.
        JSONObject pageInfo = jData.optJSONObject("pageInfo");
        total = pageInfo.optInt("totalRows");

        list = new ArrayList<>();
        JSONArray array = jData.optJSONArray("merchants");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jMerchant = array.optJSONObject(i);

                Shop shop = new Shop();
                shop.id = jMerchant.optInt("merchantId");
                shop.name = jMerchant.optString("merchantName");
                shop.landMark = jMerchant.optString("landMark");
                shop.parentIndustryName = jMerchant.optString("fatherIndustryName");
                shop.industryName = jMerchant.optString("industryName");
                shop.industryId = jMerchant.optInt("industryId");
                shop.province = jMerchant.optString("province");
                shop.city = jMerchant.optString("city");
                // district is kept in the field named count.
                shop.count = jMerchant.optString("district");
                shop.areaNum = jMerchant.optString("areaNum");
                shop.lng = jMerchant.optDouble("longitude");
                shop.lat = jMerchant.optDouble("latitude");
                shop.distance = jMerchant.optInt("distance");
                shop.tel = jMerchant.optString("telePhone");
                shop.coverUrl = jMerchant.optString("merchantCover");
                shop.address = jMerchant.optString("address");
                // The score comes from merchantScore here, whereas the product lists read
                // productScore.
                shop.score = jMerchant.optInt("merchantScore");

                list.add(shop);
            }
        }
    }
}
