/*
 * Parses the user's coupon list from "data"."coupons" into Ticket beans. Dates are formatted as
 * yyyy-MM-dd and merchant fields are copied from each entry. The count is set to the number of
 * parsed entries.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.db.bean.Ticket;
import com.dg11185.car.net.HttpOut;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券列表http结构
 *
 */
public class FavorTicketHttpOut extends HttpOut {

    public int total;
    public List<Ticket> list;

    @Override
    public void parseData(JSONObject data) throws JSONException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Created before any checks, so list is empty and not null even when "data" is missing.
        list = new ArrayList<>();
        JSONObject obj = data.optJSONObject("data");

        if (obj != null) {
            JSONArray jArray = obj.optJSONArray("coupons");
            if (jArray != null) {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObj = jArray.optJSONObject(i);
                    Ticket item = new Ticket();
                    item.id = jObj.optInt("ids");
                    item.favorId = jObj.optInt("preId");
                    item.code = jObj.optString("couponNum");
                    item.state = jObj.optInt("status");
                    item.validDate = sdf.format(jObj.optLong("invalidDate", System.currentTimeMillis()));
                    // useDate is formatted for every ticket, so an unused one without "useDate"
                    // shows the current date.
                    item.useDate = sdf.format(jObj.optLong("useDate", System.currentTimeMillis()));
                    item.createDate = sdf.format(jObj.optLong("createDate", System.currentTimeMillis()));
                    item.name = jObj.optString("couponName");
                    item.type = 0;

                    item.shopName = jObj.optString("merchantName");
                    item.shopId = jObj.optInt("merchantId");

                    list.add(item);
                }

            }

            // Counts only the entries in this reply; when "data" is absent it is never assigned
            // and stays 0 on a fresh instance.
            total = list.size();
        }

    }

}
