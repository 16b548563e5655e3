/*
 * Parses a paged merchant list into Shop beans. total comes from data.pageInfo.totalRows, and each
 * data.merchants entry becomes a Shop appended to list. Besides the base fields the detail parser
 * also reads, an entry may carry one featured product and one preferential offer, which are
 * flattened into prefixed fields. A productId or preferentialId of 0 marks that block as absent.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.db.bean.Shop;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopListHttpOut extends HttpOut {

    public int total;
    public List<Shop> list;

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONObject jdata = data.optJSONObject("data");
        total = jdata.optJSONObject("pageInfo").optInt("totalRows");
        list = new ArrayList<Shop>();
        JSONArray array = jdata.optJSONArray("merchants");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                Shop shop = new Shop();
                shop.id = item.optInt("merchantId");
                shop.name = item.optString("merchantName");
                shop.landMark = item.optString("landMark");

                shop.parentIndustryName = item.optString("fatherIndustryName");
                shop.industryName = item.optString("industryName");
                shop.industryId = item.optInt("industryId");

                shop.province = item.optString("province");
                shop.city = item.optString("city");
                // As in the detail parser, the district value goes into count.
                shop.count = item.optString("district");
                shop.areaNum = item.optString("areaNum");

                // No default is given here, so missing coordinates become NaN.
                shop.lng = item.optDouble("longitude");
                shop.lat = item.optDouble("latitude");
                shop.tel = item.optString("telePhone");

                shop.coverUrl = item.optString("merchantCover");
                shop.address = item.optString("address");
                // Read as an int, so optInt truncates any fractional distance.
                shop.distance = item.optInt("distance");
                shop.score = item.optInt("merchantScore");
                // The explicit default 0 means no product, and the five group fields then keep
                // whatever Shop starts them with. For example, productId 12 copies productName,
                // both prices, the stock and the sales, while a missing productId skips all five.
                shop.groupId = item.optInt("productId", 0);
                if(shop.groupId != 0) {
                    shop.groupName = item.optString("productName");
                    shop.groupPrice = (float)item.optDouble("productPrice");
                    shop.groupPriceOrg = (float)item.optDouble("productOriginalPrice");
                    shop.groupStock = item.optInt("productStock");
                    shop.groupSales = item.optInt("productSales");
                }
                // The offer follows the same rule: only a non-zero preferentialId copies its name,
                // stock, sales and label.
                shop.favorId = item.optInt("preferentialId", 0);
                if(shop.favorId != 0) {
                    shop.favorName = item.optString("preferentialName");
                    shop.favorStock = item.optInt("preferentialStock");
                    shop.favorSales = item.optInt("preferentialSales");
                    shop.favorLabel = item.optString("preferentialLabel");
                }
                list.add(shop);
            }
        }
    }
}
