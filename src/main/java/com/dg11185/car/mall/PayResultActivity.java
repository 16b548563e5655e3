/*
 * Shows the result of a paid order named by the ORDER_CODE extra: its ticket codes, then two
 * nearby group offers. The steps run as a chain: initUI checks the code, gainOrderData fetches the
 * order, initOrderModule lists its tickets, gainGroupData fetches the offers and
 * initRecommendModule fills the grid. setEmptyView switches between the progress view, a message
 * and the content. RESULT_OK is set as soon as the detail request succeeds, and PayActivity relies
 * on it to finish itself.
 */
package com.dg11185.car.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.CityData;
import com.dg11185.car.db.bean.Group;
import com.dg11185.car.db.bean.Order;
import com.dg11185.car.db.bean.Ticket;
import com.dg11185.car.mall.user.TicketActivity;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.mall.GroupListHttpIn;
import com.dg11185.car.net.mall.GroupListHttpOut;
import com.dg11185.car.net.mall.OrderDetailHttpIn;
import com.dg11185.car.net.mall.OrderDetailHttpOut;
import com.dg11185.car.util.Tools;

import java.util.List;

public class PayResultActivity extends BaseSwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String orderCode;
    private List<Group> groupList;

    private View view_content, view_progress;
    /**
     * tv_title is a field because initRecommendModule later swaps the title for the success text.
     */
    private TextView tv_title, view_empty;

    /**
     * Set by the detail callback; the ticket adapter reads order.ticketList on every call.
     */
    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_title = (TextView) findViewById(R.id.title_bar_title);
        tv_title.setText(R.string.activity_paying);

        initData();
        initUI();
        combine();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_result;
    }

    private void initData() {
        orderCode = getIntent().getStringExtra("ORDER_CODE");
    }

    private void initUI() {
        view_empty = (TextView) findViewById(R.id.empty_view);
        view_progress = findViewById(R.id.progress_view);
        view_content = findViewById(R.id.content_view);

        // A null or empty code shows an error and sends no request.
        if (orderCode == null || orderCode.length() == 0) {
            view_empty.setText("订单号错误");
            setEmptyView(view_empty);
        } else {
            gainOrderData(orderCode);
        }
    }

    private void gainOrderData(String orderCode) {
        // Shows the progress view while the detail request is running.
        setEmptyView(view_progress);
        OrderDetailHttpIn in = new OrderDetailHttpIn();
        in.addData("orderNum", orderCode, true);
        in.setActionListener(new HttpIn.ActionListener<OrderDetailHttpOut>() {
            @Override
            public void onSuccess(OrderDetailHttpOut out) {
                order = out.order;
                // Set whenever the detail call succeeds, even when no order comes back. A failed
                // call leaves the result unset.
                setResult(RESULT_OK);
                if (order != null) {
                    initOrderModule();
                } else {
                    view_empty.setText("无法找到该订单");
                    setEmptyView(view_empty);
                }
            }

            @Override
            public void onFailure(String info) {
                view_empty.setText(info);
                setEmptyView(view_empty);
            }
        });
        HttpClient.post(in);
    }

    private void initOrderModule() {
        TextView tv_name = (TextView) findViewById(R.id.order_name);
        tv_name.setText(order.name);

        findViewById(R.id.user_tickets).setOnClickListener(this);

        // With no tickets a message is shown and recommendations are never requested.
        if (order.ticketList != null && order.ticketList.size() != 0) {
            ListView listView = (ListView) findViewById(R.id.order_ticket_list);
            listView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return order.ticketList.size();
                }

                @Override
                public Ticket getItem(int position) {
                    return order.ticketList.get(position);
                }

                @Override
                public long getItemId(int position) {
                    // Every row returns id 0; this list has no item click listener, so nothing
                    // reads the id.
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    final Ticket ticket = getItem(position);
                    Holder holder;
                    if (convertView == null) {
                        convertView = LayoutInflater.from(PayResultActivity.this).inflate(R.layout.item_payment_ticket, parent, false);
                        holder = new Holder();
                        holder.tv_code = (TextView) convertView.findViewById(R.id.ticket_code);
                        holder.tv_index = (TextView) convertView.findViewById(R.id.ticket_index);
                        convertView.setTag(holder);
                    } else {
                        holder = (Holder) convertView.getTag();
                    }

                    // One-based, zero-padded number, e.g. position 0 shows "01" and position 11
                    // shows "12".
                    holder.tv_index.setText(String.format("%02d", position + 1));
                    holder.tv_code.setText(Tools.getFormatCode(ticket.code));
                    return convertView;
                }

                class Holder {
                    TextView tv_index, tv_code;
                }
            });
            // Recommendations are fetched only after the ticket list is in place.
            gainGroupData();
        } else {
            view_empty.setText("该订单未生成团购券");
            setEmptyView(view_empty);
        }
    }

    private void initRecommendModule() {
        GridView gridView = (GridView) findViewById(R.id.grid_view);
        // onItemClick casts the adapter's item id to the group id it passes on.
        gridView.setAdapter(new GroupGvAdapter(this, groupList));
        gridView.setOnItemClickListener(this);

        // The title changes to the success text only when at least one recommendation arrived.
        tv_title.setText(R.string.activity_pay_success);
    }

    private void combine() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
    }

    private void gainGroupData() {
        GroupListHttpIn in = new GroupListHttpIn();
        // The location comes from the CityData singleton, and page.rowsPerPage limits the reply to
        // two groups.
        in.addData("areaNum", CityData.getInstance().currentCity.area, true);
        in.addData("lng", CityData.getInstance().lng, true);
        in.addData("lat", CityData.getInstance().lat, true);
        in.addData("page.rowsPerPage", 2, true);
        in.setActionListener(new HttpIn.ActionListener<GroupListHttpOut>() {
            @Override
            public void onSuccess(GroupListHttpOut out) {
                groupList = out.list;
                // The content, tickets included, is revealed whether or not recommendations
                // come back.
                if (groupList.size() > 0) {
                    initRecommendModule();
                    setEmptyView(null);
                } else {
                    view_empty.setText("未搜到相关推荐");
                    setEmptyView(null);
                }
            }

            @Override
            public void onFailure(String info) {
                view_empty.setText(info);
                setEmptyView(null);
            }
        });
        HttpClient.post(in);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.user_tickets:
                Intent intent = new Intent(this, TicketActivity.class);
                // Opens the ticket list with TICKET_TYPE 1 and closes this screen.
                intent.putExtra("TICKET_TYPE", 1);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Passing view_progress or view_empty only toggles those two views and leaves view_content as
     * it is. Any other argument, including null, hides both and reveals the content.
     */
    private void setEmptyView(View view) {
        if (view == view_progress) {
            view_progress.setVisibility(View.VISIBLE);
            view_empty.setVisibility(View.GONE);
        } else if (view == view_empty) {
            view_empty.setVisibility(View.VISIBLE);
            view_progress.setVisibility(View.GONE);
        } else {
            view_empty.setVisibility(View.GONE);
            view_progress.setVisibility(View.GONE);
            view_content.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, GroupDetailActivity.class);
        // The item id, cast to int, is sent as GROUP_ID, and this screen closes.
        intent.putExtra("GROUP_ID", (int) id);
        startActivity(intent);
        finish();
    }
}
