/*
 * Parses a paged product list in which each entry flattens a merchant and its group-buy product
 * into one record, giving one Group per entry. The total row count comes from data.pageInfo.
 * data.products is then walked in order. The list is rebuilt on every call, so a reply with no
 * products array yields an empty list rather than null.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.db.bean.Group;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近团购列表 - 输出信息.
 *
 */

public class GroupListHttpOut extends HttpOut {
    /** 总条数. */
    public int total;

    /**
     * Holds one Group per products entry with both merchant and product fields; its size comes
     * from the array and need not equal total.
     */
    public List<Group> list;

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONObject jData = data.optJSONObject("data");
        // Both data and pageInfo are dereferenced without a check, so the reply must include them.
        JSONObject jPageInfo = jData.optJSONObject("pageInfo");
        total = jPageInfo.optInt("totalRows");
        list = new ArrayList<>();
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
                // The district value is stored in the field named count.
                group.count = jMerchant.optString("district");
                group.areaNum = jMerchant.optString("areaNum");
                // Missing coordinates read as NaN, and a missing distance reads as 0.
                group.lng = jMerchant.optDouble("longitude");
                group.lat = jMerchant.optDouble("latitude");
                group.tel = jMerchant.optString("telePhone");
                group.shopCoverUrl = jMerchant.optString("merchantCover");
                group.address = jMerchant.optString("address");
                group.distance = jMerchant.optInt("distance");
                // 产品对象
                group.score = jMerchant.optInt("productScore");
                // The product-level keys map onto the Group's own id, name, cover and brief, while
                // the merchant keys above went to the shop-prefixed fields.
                group.id = jMerchant.optInt("productId");
                group.name = jMerchant.optString("productName");
                group.coverUrl = jMerchant.optString("productCover");
                group.description = jMerchant.optString("productBrief");
                // Prices are read as doubles and narrowed to float; a missing key gives NaN.
                group.price = (float) jMerchant.optDouble("price");
                group.orgPrice = (float) jMerchant.optDouble("originalPrice");
                group.stock = jMerchant.optInt("stock");
                group.sales = jMerchant.optInt("sales");
                list.add(group);
            }
        }
    }
}
