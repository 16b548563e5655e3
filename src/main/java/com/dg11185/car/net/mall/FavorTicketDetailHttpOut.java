/*
 * Parses a coupon-code detail reply into a Ticket. The basic fields come from "data"."preCoupon".
 * Usage date and merchant are added only for used tickets. The "instructions" array, read from the
 * "data" level and not from inside preCoupon, becomes the ticket's rules.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.db.bean.KeyValue;
import com.dg11185.car.db.bean.Ticket;
import com.dg11185.car.net.HttpOut;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券(券码)http结构
 *
 */
public class FavorTicketDetailHttpOut extends HttpOut {

    public Ticket ticket;

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONObject obj = data.optJSONObject("data");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        // Leaves ticket null when "preCoupon" is absent; "data" itself must exist, or this lookup
        // fails.
        JSONObject tObj = obj.optJSONObject("preCoupon");
        if (tObj != null) {
            ticket = new Ticket();
            ticket.id = tObj.optInt("ids");

            ticket.code = tObj.optString("couponNum");
            ticket.state = tObj.optInt("status");
            // Missing timestamps format as the current date, as in the other ticket parsers.
            ticket.validDate = sdf.format(tObj.optLong("invalidDate", System.currentTimeMillis()));
            ticket.createDate = sdf.format(tObj.optLong("createDate", System.currentTimeMillis()));
            ticket.name = tObj.optString("couponName");
            ticket.type = Ticket.FAVOR;
            ticket.favorId = tObj.optInt("preId");
            // state 1: ticket has been used
            if (ticket.state == Ticket.STATE_USED) {
                // useDate, shopId and shopName are filled only for used tickets and otherwise keep
                // Ticket's defaults.
                ticket.useDate = sdf.format(tObj.optLong("useDate", System.currentTimeMillis()));
                ticket.shopId = tObj.optInt("merchantId");
                ticket.shopName = tObj.optString("merchantName");
            }

            // Looked up on obj, the "data" object, so rules placed inside "preCoupon" would not be
            // found.
            JSONArray array = obj.optJSONArray("instructions");
            if (array != null) {
                ticket.rules = new ArrayList<>();

                for (int k = 0; k < array.length(); k++) {
                    JSONObject pObj = array.optJSONObject(k);
                    KeyValue dic = new KeyValue();
                    dic.key = pObj.optString("name");
                    dic.value = pObj.optString("value");
                    ticket.rules.add(dic);
                }
            }

        }

    }

}
