/*
 * Builds one group-purchase Ticket from data.couponDetail, formats its epoch-millisecond dates as
 * yyyy-MM-dd, and attaches usage rules from data.instructions. When couponDetail is absent, ticket
 * stays null and the instructions are never read.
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

public class TicketDetailHttpOut extends HttpOut {

    public Ticket ticket;

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONObject jdata = data.optJSONObject("data");
        // Created on each call, which keeps SimpleDateFormat, a class that is not thread-safe, out
        // of shared state.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        JSONObject jticket = jdata.optJSONObject("couponDetail");
        if (jticket != null) {
            ticket = new Ticket();
            ticket.orderId = jticket.optInt("goId");
            ticket.code = jticket.optString("couponNum");
            ticket.state = jticket.optInt("status");
            // A missing invalidDate falls back to the current time, so the shown validity date
            // becomes today.
            ticket.validDate = formatter.format(jticket.optLong("invalidDate", System.currentTimeMillis()));
            ticket.name = jticket.optString("productName");
            ticket.type = Ticket.GROUP;
            ticket.groupId = jticket.optInt("productId");
            // productName feeds both name and groupName.
            ticket.groupName = jticket.optString("productName");
            // The use date and merchant are read only for tickets in the used state; other tickets
            // leave these fields unset.
            if (ticket.state == Ticket.STATE_USED) {
                ticket.useDate = formatter.format(jticket.optLong("useDate", System.currentTimeMillis()));
                ticket.shopId = jticket.optInt("merchantId");
                ticket.shopName = jticket.optString("merchantName");
            }

            // Read from data, alongside couponDetail rather than inside it; when the array is
            // absent, rules is never assigned.
            JSONArray array = jdata.optJSONArray("instructions");
            if(array != null) {
                ticket.rules = new ArrayList<KeyValue>();
                for(int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    KeyValue rule = new KeyValue();
                    rule.key = item.optString("name");
                    rule.value = item.optString("value");
                    ticket.rules.add(rule);
                }
            }
        }
    }
}
