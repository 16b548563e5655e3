/*
 * Builds one Order, with its coupon tickets, from an order-detail reply. Order fields come from
 * data.gow.go, and tickets come from data.gow.couponList. Every order parsed here gets type 3. A
 * ticket gets a formatted valid-until date only when its status equals the normal state, and other
 * tickets keep no date.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.db.bean.Order;
import com.dg11185.car.db.bean.Ticket;
import com.dg11185.car.net.HttpOut;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情.
 *
 */

public class OrderDetailHttpOut extends HttpOut {
    /**
     * Assigned on every parse that gets past the nested lookups.
     */
    public Order order;

    @Override
    public void parseData(JSONObject data) throws JSONException {
        // One formatter is shared by all tickets in this parse, and it renders dates as
        // year-month-day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // data, gow and go are each dereferenced directly, so the reply must contain all three.
        JSONObject jGours = data.optJSONObject("data").optJSONObject("gow");
        JSONObject jOrder = jGours.optJSONObject("go");
        order = new Order();
        order.id = jOrder.optInt("ids");
        order.code = jOrder.optString("orderNum");
        order.name = jOrder.optString("title");
        order.quantity = jOrder.optInt("quantity");
        order.price = (float) jOrder.optDouble("price");
        order.totalPrice = (float) jOrder.optDouble("totalPrice");
        order.userId = jOrder.optInt("userId");
        order.groupId = jOrder.optInt("productId");
        // The order-level couponNum is kept in option1.
        order.option1 = jOrder.optString("couponNum");
        order.state = jOrder.optInt("state");
        // createTime is read as a long; a missing value gives 0.
        order.time = jOrder.optLong("createTime");
        order.type = 3;

        JSONArray couponList = jGours.optJSONArray("couponList");
        // Without a couponList array, ticketList stays unset rather than empty.
        if (couponList != null) {
            order.ticketList = new ArrayList<>();
            for (int i = 0; i < couponList.length(); i++) {
                Ticket ticket = new Ticket();
                JSONObject jCoupon = couponList.optJSONObject(i);
                ticket.id = jCoupon.optInt("ids");
                ticket.orderId = jCoupon.optInt("goId");
                ticket.name = jCoupon.optString("couponName");
                ticket.code = jCoupon.optString("couponNum");
                // A missing status counts as invalid, so that ticket gets no valid date.
                ticket.state = jCoupon.optInt("status", Ticket.STATE_INVALID);
                // 仅未消费的票券需要显示有效期
                if (ticket.state == Ticket.STATE_NORMAL) {
                    long time = jCoupon.optLong("invalidDate");
                    // The formatter treats the long as epoch milliseconds and renders it in the
                    // JVM's default time zone.
                    ticket.validDate = sdf.format(time);
                }
                order.ticketList.add(ticket);
            }
        }
    }
}
