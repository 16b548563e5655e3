/*
 * Binds tickets to ListView rows, each showing the formatted ticket code after a styled label, a
 * state line and one action button whose text follows the ticket state. getView reuses rows
 * through a Holder kept as the view tag. It also stores the row position as the button's tag, so
 * the shared onClick can find the ticket again. Tapping the action on a normal ticket opens a QR
 * code dialog for its code.
 */
package com.dg11185.car.mall.user;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.Ticket;
import com.dg11185.car.util.Tools;
import com.dg11185.ui.QrCodeDialog;

import java.util.List;

class TicketLvAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The caller's list is held by reference, so its changes show after notifyDataSetChanged.
     */
    private List<Ticket> list;

    public TicketLvAdapter(Context context, List<Ticket> tickets) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        list = tickets;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Ticket getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Ticket item = getItem(position);
        Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_order_ticket, parent, false);

            holder = new Holder();
            holder.tv_code = (TextView) convertView.findViewById(R.id.ticket_code);
            holder.tv_state = (TextView) convertView.findViewById(R.id.ticket_state);
            holder.tv_action1 = (TextView) convertView.findViewById(R.id.ticket_action1);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The label is three characters long, so the spans below split at index 3: the label gets
        // 16dp in the tertiary color, and the code from 3 to the end gets 18dp in the secondary
        // color.
        SpannableStringBuilder sb = new SpannableStringBuilder("密码：" + Tools.getFormatCode(item.code));
        sb.setSpan(new AbsoluteSizeSpan(16, true), 0, 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.tertiary_text_dark)), 0, 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new AbsoluteSizeSpan(18, true), 3, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.secondary_text_dark)), 3, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        holder.tv_code.setText(sb);

        // The adapter is the listener for every row; the position tag is set on each bind because
        // a reused row may now show another ticket.
        holder.tv_action1.setOnClickListener(this);
        holder.tv_action1.setTag(position);

        // Other state values leave the state text and button as the reused row last showed them.
        switch (item.state) {
            case Ticket.STATE_INVALID:
                holder.tv_state.setText("已过期/已退款");
                holder.tv_action1.setVisibility(View.VISIBLE);
                holder.tv_action1.setText("查看详情");
                break;
            case Ticket.STATE_NORMAL:
                holder.tv_state.setText("有效期至：" + item.validDate);
                holder.tv_action1.setVisibility(View.VISIBLE);
                holder.tv_action1.setText("二维码");
                break;
            case Ticket.STATE_USED:
                holder.tv_state.setText("已消费");
                holder.tv_action1.setVisibility(View.VISIBLE);
                holder.tv_action1.setText("去评论");
                break;
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Reads back the position stored in getView; the cast unboxes the Integer tag.
        int position = (int) v.getTag();
        Ticket ticket = getItem(position);
        switch (v.getId()) {
            case R.id.ticket_action1: {
                // Only normal tickets react here; a tap on an invalid or used ticket does nothing.
                if (ticket.state == Ticket.STATE_NORMAL) {
                    new QrCodeDialog(mContext, ticket.name, "productCoupon", ticket.code).show();
                }
                break;
            }
            case R.id.ticket_action2: {
                // Opens the refund screen without extras.
                Intent in = new Intent(mContext, ApplyRefundActivity.class);
                mContext.startActivity(in);
                break;
            }
        }
    }

    /**
     * Keeps a row's views so that a reused row skips findViewById.
     */
    static class Holder {
        TextView tv_code;
        TextView tv_state;
        TextView tv_action1;
    }
}
