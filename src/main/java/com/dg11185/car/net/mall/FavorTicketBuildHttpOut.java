/*
 * Reads the newly issued coupon from "data"."preCoupon" into a Ticket. Epoch-millisecond dates are
 * rendered as yyyy-MM-dd strings.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.db.bean.Ticket;
import com.dg11185.car.net.HttpOut;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢购优惠券接口输出
 *
 */
public class FavorTicketBuildHttpOut extends HttpOut {

    public Ticket ticket;

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONObject obj = data.optJSONObject("data");
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        // When "preCoupon" is absent, ticket stays null.
        JSONObject tObj = obj.optJSONObject("preCoupon");
        if (tObj != null) {
            ticket = new Ticket();
            ticket.id = tObj.optInt("ids");
            ticket.favorId = tObj.optInt("preId");
            ticket.code = tObj.optString("couponNum");
            ticket.state = tObj.optInt("status");
            // Timestamps are treated as epoch milliseconds; a missing value falls back to the
            // current time, so the string shows today's date.
            ticket.validDate = sdf.format(tObj.optLong("invalidDate", System.currentTimeMillis()));
            ticket.createDate = sdf.format(tObj.optLong("createDate", System.currentTimeMillis()));
            ticket.name = tObj.optString("couponName");
            // The type is set with the literal 0 here, while the detail parser uses Ticket.FAVOR.
            ticket.type = 0;
        }

    }

}
