/*
 * Parses the mall home page reply into two lists: group-buy products from data.products and
 * discount activities from data.preferentials. Each products entry flattens a merchant and its
 * product into one Group, using the same keys as the group list parser. Each preferentials entry
 * yields a Favor that owns a separately built Shop for its merchant fields. Both lists are
 * recreated before parsing, so either one stays empty, not null, when its array is missing.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.db.bean.Favor;
import com.dg11185.car.db.bean.Group;
import com.dg11185.car.db.bean.Shop;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城 - 商城首页.
 *
 */

public class MallHomeHttpOut extends HttpOut {
    /** 团购列表. */
    public List<Group> groupList;
    /** 优惠列表. */
    public List<Favor> favorList;

    @Override
    public void parseData(JSONObject data) throws JSONException {
        // data is used without a null check, so the reply must include it.
        JSONObject jData = data.optJSONObject("data");

        // Both lists are created up front, so each exists even when its section is absent from the
        // reply.
        groupList = new ArrayList<>();
        favorList = new ArrayList<>();

        JSONArray array = jData.optJSONArray("products");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jMerchant = array.optJSONObject(i);
                Group group = new Group();
                group.shopId = jMerchant.optInt("merchantId");
                group.shopName = jMerchant.optString("merchantName");
                group.landMark = jMerchant.optString("landMark");
                group.parentIndustryName = jMerchant.optString("fatherIndustryName");
                group.industryName = jMerchant.optString("industryName");
                group.industryId = jMerchant.optInt("industryId");
                group.province = jMerchant.optString("province");
                group.city = jMerchant.optString("city");
                // district is stored in the field named count.
                group.count = jMerchant.optString("district");
                group.areaNum = jMerchant.optString("areaNum");
                // Missing coordinates come back as NaN, and a missing distance as 0.
                group.lng = jMerchant.optDouble("longitude");
                group.lat = jMerchant.optDouble("latitude");
                group.tel = jMerchant.optString("telePhone");
                group.shopCoverUrl = jMerchant.optString("merchantCover");
                group.address = jMerchant.optString("address");
                group.distance = jMerchant.optInt("distance");
                // 产品对象
                group.score = jMerchant.optInt("productScore");
                group.id = jMerchant.optInt("productId");
                group.name = jMerchant.optString("productName");
                group.coverUrl = jMerchant.optString("productCover");
                group.description = jMerchant.optString("productBrief");
                // Prices narrow from double to float; a missing key yields NaN.
                group.price = (float)jMerchant.optDouble("price");
                group.orgPrice = (float)jMerchant.optDouble("originalPrice");
                group.stock = jMerchant.optInt("stock");
                group.sales = jMerchant.optInt("sales");
                groupList.add(group);
            }
        }

        // The array variable is reused for the second section and null-checked on its own, so a
        // missing products array does not stop activities from being read.
        array = jData.optJSONArray("preferentials");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jActivity = array.optJSONObject(i);
                Favor favor = new Favor();
                // A new Shop per activity holds the merchant fields, so no two Favor objects share
                // one.
                Shop shop = new Shop();
                shop.id = jActivity.optInt("merchantId");
                shop.name = jActivity.optString("merchantName");
                shop.landMark = jActivity.optString("landMark");
                shop.parentIndustryName = jActivity.optString("fatherIndustryName");
                shop.industryName = jActivity.optString("industryName");
                shop.industryId = jActivity.optInt("industryId");
                shop.province = jActivity.optString("province");
                shop.city = jActivity.optString("city");
                shop.count = jActivity.optString("district");
                shop.areaNum = jActivity.optString("areaNum");
                shop.lng = jActivity.optDouble("longitude");
                shop.lat = jActivity.optDouble("latitude");
                shop.tel = jActivity.optString("telePhone");
                shop.coverUrl = jActivity.optString("merchantCover");
                shop.address = jActivity.optString("address");
                shop.distance = jActivity.optInt("distance");
                // 活动对象
                favor.score = jActivity.optInt("preferentialScore");
                favor.id = jActivity.optInt("preferentialId");
                favor.name = jActivity.optString("preferentialName");
                favor.coverUrl = jActivity.optString("preferentialCover");
                favor.description = jActivity.optString("preferentialBrief");
                favor.stock = jActivity.optInt("stock");
                favor.sales = jActivity.optInt("sales");
                // The label is copied as text; a missing key gives an empty string.
                favor.label = jActivity.optString("label");
                // An explicit default of 0 is passed, so an absent memberTypeId reads as 0.
                favor.vipId = jActivity.optInt("memberTypeId", 0);
                favor.vipLogo = jActivity.optString("typePhoto");
                // Attaches the merchant built above; the Favor keeps merchant data only through
                // this link.
                favor.shop = shop;

                favorList.add(favor);
            }
        }
    }
}
