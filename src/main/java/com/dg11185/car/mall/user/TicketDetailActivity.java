/*
 * Shows the details of one ticket given by the code and type extras. combine chooses the group or
 * favour detail request from the type and shows the progress view while it runs. A response
 * carrying a ticket with non-null rules is stored in the ticket field, then initTicketModule fills
 * the ticket card and rule list and the detail layout is revealed. A missing code, an empty
 * response or a failure instead puts a message in the empty view. Click handlers then use the
 * stored ticket to show a QR dialog or open the shops list.
 */
package com.dg11185.car.mall.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.db.bean.Ticket;
import com.dg11185.car.mall.GroupShopActivity;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.mall.FavorTicketDetailHttpIn;
import com.dg11185.car.net.mall.FavorTicketDetailHttpOut;
import com.dg11185.car.net.mall.TicketDetailHttpIn;
import com.dg11185.car.net.mall.TicketDetailHttpOut;
import com.dg11185.car.util.Tools;
import com.dg11185.ui.QrCodeDialog;

public class TicketDetailActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    private String ticketCode;
    /**
     * Defaults to 1 when absent. Any value other than Ticket.GROUP takes the favour path, both for
     * the request and for the error text.
     */
    private int ticketType;

    private View view_detail;
    private View view_progress;
    private TextView view_empty;

    /**
     * Set only from a request callback; onClick dereferences it without a null check.
     */
    private Ticket ticket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = (TextView) findViewById(R.id.title_bar_title);
        title.setText(R.string.activity_order_detail);
        initData();
        initUI();
        combine();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ticket_detail;
    }

    private void initData() {
        ticketCode = getIntent().getStringExtra("TICKET_CODE");
        ticketType = getIntent().getIntExtra("TICKET_TYPE", 1);
    }

    private void initUI() {
        view_detail = findViewById(R.id.layout_ticket_detail);
        view_progress = findViewById(R.id.progress_view);
        view_empty = (TextView) findViewById(R.id.empty_view);
    }

    private void combine() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        findViewById(R.id.empty_view).setOnClickListener(this);

        // Without a code no request is sent, and the screen goes straight to the invalid-ticket
        // message.
        if(ticketCode != null) {
            if(ticketType == Ticket.GROUP)
                gainTicketData(ticketCode);
            else
                gainFavorTicketData(ticketCode);
        } else {
            if(ticketType == Ticket.GROUP)
                view_empty.setText("团购券信息无效");
            else
                view_empty.setText("优惠券信息无效");
            setEmptyView(view_empty);
        }
    }

    private void gainFavorTicketData(String ticketCode) {
        // Shows progress before posting so the loading view stays up until one of the callbacks
        // replaces it.
        setEmptyView(view_progress);
        FavorTicketDetailHttpIn in = new FavorTicketDetailHttpIn();
        in.addData("couponNum", ticketCode, true);

        in.setActionListener(new HttpIn.ActionListener<FavorTicketDetailHttpOut>() {
            @Override
            public void onSuccess(FavorTicketDetailHttpOut result) {
                // The field is assigned even when the check below fails, but the card is built
                // only when both ticket and its rules are non-null; an empty rules list still
                // passes.
                ticket = result.ticket;
                if(ticket != null && ticket.rules != null) {
                    initTicketModule();
                    setEmptyView(null);
                } else {
                    view_empty.setText("无法找到该优惠券");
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

    private void gainTicketData(String ticketCode) {
        setEmptyView(view_progress);
        TicketDetailHttpIn in = new TicketDetailHttpIn();
        in.addData("couponNum", ticketCode, true);

        in.setActionListener(new HttpIn.ActionListener<TicketDetailHttpOut>() {
            @Override
            public void onSuccess(TicketDetailHttpOut result) {
                // Same acceptance rule as the favour request; the two methods differ only in
                // request and response classes and the not-found message.
                ticket = result.ticket;
                if(ticket != null && ticket.rules != null) {
                    initTicketModule();
                    setEmptyView(null);
                } else {
                    view_empty.setText("无法找到该团购券");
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
     * Looks up the card views in the activity layout and styles them like a TicketAdapter row.
     * This state switch has no STATE_DATE_OUT case, so such a ticket keeps the layout's default
     * look. Types other than FAVOR and GROUP leave the name and logo unset.
     */
    private void initTicketModule() {
        View ticketView = findViewById(R.id.item_ticket_layout);
        ImageView iv_logo = (ImageView) findViewById(R.id.ticket_logo);
        TextView tv_name = (TextView) findViewById(R.id.ticket_name);
        TextView tv_code = (TextView) findViewById(R.id.ticket_code);
        TextView tv_valid = (TextView) findViewById(R.id.ticket_valid_date);
        TextView tv_option = (TextView) findViewById(R.id.ticket_option);
        TextView tv_qr_code = (TextView) findViewById(R.id.ticket_qr_code);
        View view_state = findViewById(R.id.ticket_state);
        // Registered only here, after ticket is set, so the shops click can never reach otherShop
        // with a null ticket.
        findViewById(R.id.ticket_shops).setOnClickListener(this);

        switch (ticket.type) {
            case Ticket.FAVOR:
                tv_name.setText(String.format("优惠券：%s", ticket.name));
                if(ticket.state == Ticket.STATE_NORMAL)
                    iv_logo.setImageResource(R.drawable.ic_ticket_favorable);
                else
                    iv_logo.setImageResource(R.drawable.ic_ticket_favorable_disable);
                break;
            case Ticket.GROUP:
                tv_name.setText(String.format("团购券：%s", ticket.name));
                if(ticket.state == Ticket.STATE_NORMAL)
                    iv_logo.setImageResource(R.drawable.ic_ticket_group);
                else
                    iv_logo.setImageResource(R.drawable.ic_ticket_group_disable);
                break;
        }
        switch (ticket.state) {
            case Ticket.STATE_INVALID:
                ticketView.setBackgroundResource(R.drawable.bg_item_ticket_disable);
                tv_name.setTextColor(getResources().getColor(R.color.tertiary_text_dark));
                tv_code.setTextColor(getResources().getColor(R.color.tertiary_text_dark));
                view_state.setVisibility(View.VISIBLE);
                view_state.setBackgroundResource(R.drawable.ic_item_ticket_invalid);
                tv_qr_code.setVisibility(View.GONE);
                tv_option.setTextColor(getResources().getColor(R.color.tertiary_text_dark));
                tv_option.setText("已过期");
                break;
            case Ticket.STATE_NORMAL:
                if(ticket.type == Ticket.GROUP)
                    ticketView.setBackgroundResource(R.drawable.bg_item_ticket_enable);
                else
                    ticketView.setBackgroundResource(R.drawable.bg_item_favor_ticket_enable);
                tv_name.setTextColor(getResources().getColor(R.color.secondary_text_dark));
                tv_code.setTextColor(getResources().getColor(R.color.primary_yellow));
                tv_option.setTextColor(getResources().getColor(R.color.tertiary_text_dark));
                view_state.setVisibility(View.GONE);
                tv_qr_code.setVisibility(View.VISIBLE);
                // Overrides the colour set at the start of this branch, so the option text shows
                // in primary.
                tv_option.setTextColor(getResources().getColor(R.color.primary));
                tv_option.setText("未使用");
                // The card becomes clickable for the QR dialog only when the ticket is in the
                // normal state.
                findViewById(R.id.item_ticket).setOnClickListener(this);
                break;
            case Ticket.STATE_USED:
                ticketView.setBackgroundResource(R.drawable.bg_item_ticket_disable);
                tv_name.setTextColor(getResources().getColor(R.color.tertiary_text_dark));
                tv_code.setTextColor(getResources().getColor(R.color.tertiary_text_dark));
                view_state.setVisibility(View.VISIBLE);
                view_state.setBackgroundResource(R.drawable.ic_item_ticket_used);
                tv_qr_code.setVisibility(View.GONE);
                tv_option.setTextColor(getResources().getColor(R.color.tertiary_text_dark));
                tv_option.setText("已使用");
                break;
        }
        tv_code.setText(Tools.getFormatCode(ticket.code));
        // Unlike the adapter, this format uses the default locale.
        tv_valid.setText(String.format("有效期至：%s", ticket.validDate));
        // With an empty rule list the ListView gets no adapter and shows nothing.
        if(ticket.rules != null && ticket.rules.size() > 0) {
            ListView lv_rules = (ListView) findViewById(R.id.ticket_use_rule);
            // ArrayAdapter writes each rule's toString() into the item_group_remind TextView of
            // each row.
            lv_rules.setAdapter(new ArrayAdapter<>(this, R.layout.item_group_remind, R.id.item_group_remind, ticket.rules));
        }
    }

    /**
     * Compares by reference; null or any other view hides both status views and reveals
     * view_detail. No branch hides view_detail again once it is shown.
     */
    private void setEmptyView(View view) {
        if(view == view_empty) {
            view_empty.setVisibility(View.VISIBLE);
            view_progress.setVisibility(View.GONE);
        } else if(view == view_progress) {
            view_empty.setVisibility(View.GONE);
            view_progress.setVisibility(View.VISIBLE);
        } else {
            view_empty.setVisibility(View.GONE);
            view_progress.setVisibility(View.GONE);
            view_detail.setVisibility(View.VISIBLE);
        }
    }

    private void otherShop() {
        Intent intent = new Intent(this, GroupShopActivity.class);
        // A GROUP ticket passes its groupId under GROUP_ID; every other type passes favorId under
        // FAVOR_ID.
        if(ticket.type == Ticket.GROUP)
            intent.putExtra("GROUP_ID", ticket.groupId);
        else
            intent.putExtra("FAVOR_ID", ticket.favorId);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_ticket:
                // Rechecks the state at click time, although this listener is registered only for
                // normal tickets.
                if(ticket.state == Ticket.STATE_NORMAL)
                    new QrCodeDialog(this, ticket.name, "productCoupon", ticket.code).show();
                break;
            case R.id.ticket_shops:
                otherShop();
                break;
            case R.id.title_bar_return:
                finish();
                break;
        }
    }
}
