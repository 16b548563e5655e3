/*
 * Turns data.couponList into Ticket beans, formatting dates as yyyy-MM-dd, and appends them to
 * list in reply order. Unlike the paged parsers, this one reads no pageInfo.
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

public class TicketHttpOut extends HttpOut {

    public int total;
    public List<Ticket> list;

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONObject jdata = data.optJSONObject("data");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        list = new ArrayList<Ticket>();
        JSONArray array = jdata.optJSONArray("couponList");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                Ticket ticket = new Ticket();
                ticket.id = item.optInt("ids");
                ticket.orderId = item.optInt("goId");
                ticket.code = item.optString("couponNum");
                ticket.state = item.optInt("status");
                // A missing invalidDate falls back to the current time, so it formats as today's
                // date.
                ticket.validDate = formatter.format(item.optLong("invalidDate", System.currentTimeMillis()));
                ticket.name = item.optString("couponName");
                // Every list entry gets type 1, set as a literal rather than from a Ticket
                // constant.
                ticket.type = 1;
                list.add(ticket);
            }
        }
        // Counted from the parsed entries, so total always equals list.size(); an absent
        // couponList gives 0.
        total = list.size();
    }
}
