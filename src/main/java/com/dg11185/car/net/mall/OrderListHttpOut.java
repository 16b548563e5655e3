/*
 * Turns a paged order-list reply into Order beans. parseData reads the total row count from
 * data.pageInfo, then maps each entry of data.orderList onto a new Order and appends it to list in
 * reply order. Both public fields keep their defaults until parseData runs.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.db.bean.Order;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListHttpOut extends HttpOut {

    /**
     * Read from pageInfo.totalRows rather than counted, so it need not equal list.size().
     */
    public int total;
    public List<Order> list;

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONObject jdata = data.optJSONObject("data");
        total = jdata.optJSONObject("pageInfo").optInt("totalRows");
        // A fresh list on each call, so an absent orderList leaves list empty rather than null.
        list = new ArrayList<Order>();
        JSONArray array = jdata.optJSONArray("orderList");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                Order order = new Order();
                order.id = item.optInt("ids");
                order.type = item.optInt("orderType");
                order.state = item.optInt("orderState");
                order.userId = item.optInt("userId");
                order.code = item.optString("orderNo");
                order.quantity = item.optInt("orderCount");
                // The default of 1 means an order with no orderflag counts as not deleted; only an
                // explicit 0 marks it deleted.
                order.isDelete = (item.optInt("orderflag", 1) == 0);
                order.totalPrice = (float) item.optDouble("orderPrice", 0);
                order.time = item.optLong("orderTime");
                order.payType = item.optInt("payType");
                order.payTime = item.optLong("payTime");
                order.finishTime = item.optLong("finishTime");
                order.cancelTime = item.optLong("cancelTime");
                // Only the value 1 sets needPost; a missing key falls back to 0 and gives false.
                order.needPost = item.optInt("needPost", 0) == 1;
                // price holds the postage fee, kept apart from totalPrice, which is read from
                // orderPrice.
                order.price = (float) item.optDouble("postFee", 0);
                order.carLicence = item.optString("carNumber");
                order.option1 = item.optString("option1");
                order.option2 = item.optString("option2");
                order.option3 = item.optString("option3");
                list.add(order);
            }
        }
    }
}
