/*
 * Shows one group-buying order. It reads the order code from the launching Intent and fetches the
 * order, then fetches the group product the order belongs to, filling the order section after the
 * first response and the product section after the second. While loading, a progress view is
 * shown, and an empty view carries any error text. setEmptyView switches between these and reveals
 * the detail layout only once the product section is filled, so detail appears only after both
 * requests succeed. Clicking the product opens its group page, and a successful return from the
 * pay screen reloads the order from scratch.
 */
package com.dg11185.car.mall.user;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.db.bean.Group;
import com.dg11185.car.db.bean.Order;
import com.dg11185.car.mall.GroupDetailActivity;
import com.dg11185.car.mall.PayActivity;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.mall.GroupDetailHttpIn;
import com.dg11185.car.net.mall.GroupDetailHttpOut;
import com.dg11185.car.net.mall.OrderDetailHttpIn;
import com.dg11185.car.net.mall.OrderDetailHttpOut;
import com.dg11185.car.util.ImageLoaderConfig;
import com.dg11185.car.util.ImageShowListener;
import com.dg11185.car.util.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class OrderDetailActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    /**
     * Matched in onActivityResult so that a RESULT_OK return from PayActivity reloads the order.
     */
    private final static int REQUEST_CODE_PAY = 0;

    private String orderCode;

    private Order order;
    private Group group;

    private View view_detail;
    private View view_ticket;
    private View view_progress;
    private TextView view_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.activity_order_detail);
        // initData and initUI must run before combine, which needs orderCode and the view fields
        // they set.
        initData();
        initUI();
        combine();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    private void initData() {
        // Null when the caller sent no ORDER_CODE extra; combine then shows an invalid-order
        // message instead of loading.
        orderCode = getIntent().getStringExtra("ORDER_CODE");
    }

    private void initUI() {
        view_detail = findViewById(R.id.layout_order_detail);
        view_ticket = findViewById(R.id.layout_order_ticket);
        view_progress = findViewById(R.id.progress_view);
        view_empty = (TextView) findViewById(R.id.empty_view);
    }

    private void combine() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        findViewById(R.id.empty_view).setOnClickListener(this);

        if (orderCode != null) {
            gainOrderData(orderCode);
        } else {
            view_empty.setText("订单信息无效");
            setEmptyView(view_empty);
        }
    }

    /**
     * 获取订单的相关信息
     */
    private void gainOrderData(String orderCode) {
        setEmptyView(view_progress);
        OrderDetailHttpIn in = new OrderDetailHttpIn();
        in.addData("orderNum", orderCode, true);
        in.setActionListener(new HttpIn.ActionListener<OrderDetailHttpOut>() {
            @Override
            public void onSuccess(OrderDetailHttpOut result) {
                // Kept in a field because initOrderModule, gainGroupData, initTicketModule and
                // onClick all read it later.
                order = result.order;
                if (order != null) {
                    initOrderModule();
                } else {
                    view_empty.setText("无法找到该订单");
                    setEmptyView(view_empty);
                }
            }

            @Override
            public void onFailure(String errInfo) {
                view_empty.setText(errInfo);
                setEmptyView(view_empty);
            }
        });
        HttpClient.post(in);
    }

    /**
     * 获取团购的相关信息
     */
    private void gainGroupData() {
        GroupDetailHttpIn in = new GroupDetailHttpIn();
        // Needs order to have been set by gainOrderData's success callback; this method is only
        // called from initOrderModule.
        in.addData("productId", order.groupId, true);
        in.setActionListener(new HttpIn.ActionListener<GroupDetailHttpOut>() {
            @Override
            public void onSuccess(GroupDetailHttpOut result) {
                // Only initGroupModule calls setEmptyView(null), so neither failure path here
                // reveals the detail layout.
                group = result.group;
                if (group != null) {
                    initGroupModule();
                } else {
                    view_empty.setText("无法找到该团购");
                    setEmptyView(view_empty);
                }
            }

            @Override
            public void onFailure(String errInfo) {
                view_empty.setText(errInfo);
                setEmptyView(view_empty);
            }
        });
        HttpClient.post(in);
    }

    private void initOrderModule() {
        // Starts the product request first; the order fields below are filled however that request
        // ends.
        gainGroupData();
        // Date only, without the time that the order list rows show.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        TextView tv_order_code = (TextView) findViewById(R.id.order_code);
        TextView tv_order_time = (TextView) findViewById(R.id.order_create_time);
        TextView tv_order_quantity = (TextView) findViewById(R.id.order_quantity);
        TextView tv_order_price = (TextView) findViewById(R.id.order_total_price);

        // 对于待支付的订单,还有其余的相关元素需要处理
        View view_pay = findViewById(R.id.order_pay_layout);
        TextView tv_order_pay = (TextView) findViewById(R.id.order_pay);

        tv_order_code.setText(Tools.getFormatCode(order.code));
        tv_order_time.setText(sdf.format(order.time));
        tv_order_quantity.setText(String.valueOf(order.quantity));
        tv_order_price.setText(order.totalPrice + "元");

        // States 0 and -1 both show the pay area with its button disabled but with different text,
        // and hide tickets. State 1 hides the pay area and shows tickets only when the list has
        // entries. Any other state leaves the pay area and ticket section as the layout set them.
        switch (order.state) {
            case 0:
                view_pay.setVisibility(View.VISIBLE);
                tv_order_pay.setEnabled(false);
                tv_order_pay.setText("暂未开放支付功能");
                view_ticket.setVisibility(View.GONE);
                break;
            case 1:
                view_pay.setVisibility(View.GONE);
                // A null list and an empty list both hide the ticket section.
                if (order.ticketList != null && order.ticketList.size() > 0) {
                    initTicketModule();
                } else {
                    view_ticket.setVisibility(View.GONE);
                }
                break;
            case -1:
                view_pay.setVisibility(View.VISIBLE);
                tv_order_pay.setEnabled(false);
                tv_order_pay.setText("已过期");
                view_ticket.setVisibility(View.GONE);
                break;
        }
    }

    private void initTicketModule() {
        view_ticket.setVisibility(View.VISIBLE);
        TicketLvAdapter ticketAdapter = new TicketLvAdapter(this, order.ticketList);
        ListView lv_ticket = (ListView) findViewById(R.id.order_ticket_list);
        lv_ticket.setAdapter(ticketAdapter);
    }

    private void initGroupModule() {
        ImageView iv_logo = (ImageView) findViewById(R.id.group_logo);
        TextView tv_name = (TextView) findViewById(R.id.group_name);
        TextView tv_desc = (TextView) findViewById(R.id.group_desc);
        TextView tv_price = (TextView) findViewById(R.id.group_price);
        TextView tv_org_price = (TextView) findViewById(R.id.group_org_price);
        TextView tv_sale = (TextView) findViewById(R.id.group_sale_count);

        findViewById(R.id.item_group_layout).setOnClickListener(this);

        ImageLoader.getInstance().displayImage(group.coverUrl, iv_logo,
                ImageLoaderConfig.init(11).getDisplayImageOptions(), new ImageShowListener());
        tv_name.setText(group.name);
        tv_desc.setText(group.description);
        // The currency sign at index 0 is drawn at 14dp and the number after it at 18dp; for price
        // 99.0 the text is ￥99.0, with indices 1 to 4 enlarged.
        SpannableStringBuilder ssb = new SpannableStringBuilder("￥" + group.price);
        ssb.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan(18, true), 1, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tv_price.setText(ssb);
        tv_org_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_org_price.setText(String.valueOf(group.orgPrice));
        tv_sale.setText("已售" + group.sales + "份");

        // Reveals the detail layout only now, after both requests have filled their sections.
        setEmptyView(null);
    }

    /**
     * 显示指定的view，剩余的隐藏掉，如果传null，两者都隐藏并显示详情
     */
    private void setEmptyView(View view) {
        // Compares by reference, so any view other than these two, not only null, takes the last
        // branch. The first two branches leave view_detail as it is.
        if (view == view_empty) {
            view_empty.setVisibility(View.VISIBLE);
            view_progress.setVisibility(View.GONE);
        } else if (view == view_progress) {
            view_empty.setVisibility(View.GONE);
            view_progress.setVisibility(View.VISIBLE);
        } else {
            view_empty.setVisibility(View.GONE);
            view_progress.setVisibility(View.GONE);
            view_detail.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            // Opens PayActivity for a result with the order's name, code, total price and type; a
            // RESULT_OK return is handled in onActivityResult.
            case R.id.order_pay:
                Intent intent = new Intent(this, PayActivity.class);
                intent.putExtra("ORDER_NAME", order.name);
                intent.putExtra("ORDER_CODE", order.code);
                intent.putExtra("ORDER_PRICE", order.totalPrice);
                intent.putExtra("ORDER_TYPE", order.type);
                Tools.showLog("ORDER_TYPE:" + order.type);
                startActivityForResult(intent, REQUEST_CODE_PAY);
                break;
            case R.id.item_group_layout:
                Intent intent1 = new Intent(this, GroupDetailActivity.class);
                // Passes groupId, the same id gainGroupData sent as productId.
                intent1.putExtra("GROUP_ID", order.groupId);
                startActivity(intent1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hides the detail and reloads. gainOrderData at once replaces the empty view with the
        // progress view, and the detail returns only after both requests succeed again.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PAY:
                    view_detail.setVisibility(View.GONE);
                    setEmptyView(view_empty);
                    gainOrderData(orderCode);
                    break;
                default:
                    break;
            }
        }
    }
}
