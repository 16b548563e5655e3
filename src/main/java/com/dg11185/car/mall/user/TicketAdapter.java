/*
 * Binds a list of Ticket objects to item_ticket rows. onBindViewHolder first chooses the name
 * prefix and logo from the ticket type (favour or group), then styles the row by state: expired or
 * invalid, normal, or used. Each ViewHolder handles two clicks. The row opens TicketDetailActivity
 * with the ticket's code and type. The QR label opens a QrCodeDialog for the ticket.
 */
package com.dg11185.car.mall.user;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.Ticket;
import com.dg11185.car.util.Tools;
import com.dg11185.ui.QrCodeDialog;

import java.util.List;
import java.util.Locale;

class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.ViewHolder>{

    private LayoutInflater inflater;
    private List<Ticket> ticketList;
    /**
     * Kept for colour lookups and for starting activities from the holders' click handler.
     */
    private Context mContext;

    public TicketAdapter(Context context, List<Ticket> list) {
        inflater = LayoutInflater.from(context);
        // The list is stored by reference, so changes to it show only after the caller notifies
        // the adapter.
        ticketList = list;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.item_ticket, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Ticket item = ticketList.get(position);
        // Types other than FAVOR and GROUP match no case, so a recycled holder keeps the name and
        // logo it showed before.
        switch (item.type) {
            case Ticket.FAVOR:
                holder.tv_name.setText(String.format("优惠券：%s", item.name));
                if(item.state == Ticket.STATE_NORMAL)
                    holder.iv_logo.setImageResource(R.drawable.ic_ticket_favorable);
                else
                    holder.iv_logo.setImageResource(R.drawable.ic_ticket_favorable_disable);
                break;
            case Ticket.GROUP:
                holder.tv_name.setText(String.format("团购券：%s", item.name));
                if(item.state == Ticket.STATE_NORMAL)
                    holder.iv_logo.setImageResource(R.drawable.ic_ticket_group);
                else
                    holder.iv_logo.setImageResource(R.drawable.ic_ticket_group_disable);
                break;
        }
        // Holders are recycled, so each branch resets every styled view: background, text colours,
        // state badge, QR label visibility and option text. A state outside these cases leaves the
        // previous row's styling in place. STATE_DATE_OUT and STATE_INVALID fall through to the
        // same expired look.
        switch (item.state) {
            case Ticket.STATE_DATE_OUT:
            case Ticket.STATE_INVALID:
                holder.itemView.setBackgroundResource(R.drawable.bg_item_ticket_disable);
                holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.tertiary_text_dark));
                holder.tv_code.setTextColor(mContext.getResources().getColor(R.color.tertiary_text_dark));
                holder.view_state.setVisibility(View.VISIBLE);
                holder.view_state.setBackgroundResource(R.drawable.ic_item_ticket_invalid);
                holder.tv_qr_code.setVisibility(View.GONE);
                holder.tv_option.setText("已过期");
                holder.tv_option.setTextColor(mContext.getResources().getColor(R.color.tertiary_text_dark));
                break;
            case Ticket.STATE_NORMAL:
                // Only GROUP tickets get the group background; every other type in the normal
                // state gets the favour background.
                if(item.type == Ticket.GROUP)
                    holder.itemView.setBackgroundResource(R.drawable.bg_item_ticket_enable);
                else
                    holder.itemView.setBackgroundResource(R.drawable.bg_item_favor_ticket_enable);
                holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.secondary_text_dark));
                holder.tv_code.setTextColor(mContext.getResources().getColor(R.color.primary_yellow));
                // Overridden by the primary colour set a few lines below, so normal tickets show
                // the option text in primary.
                holder.tv_option.setTextColor(mContext.getResources().getColor(R.color.tertiary_text_dark));
                holder.view_state.setVisibility(View.GONE);
                holder.tv_qr_code.setVisibility(View.VISIBLE);
                holder.tv_option.setText("未使用");
                holder.tv_option.setTextColor(mContext.getResources().getColor(R.color.primary));
                break;
            case Ticket.STATE_USED:
                holder.itemView.setBackgroundResource(R.drawable.bg_item_ticket_disable);
                holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.tertiary_text_dark));
                holder.tv_code.setTextColor(mContext.getResources().getColor(R.color.tertiary_text_dark));
                holder.view_state.setVisibility(View.VISIBLE);
                holder.view_state.setBackgroundResource(R.drawable.ic_item_ticket_used);
                holder.tv_qr_code.setVisibility(View.GONE);
                holder.tv_option.setText("已使用");
                holder.tv_option.setTextColor(mContext.getResources().getColor(R.color.tertiary_text_dark));
                break;
        }
        // Code and validity date are set after both switches, so they update for every ticket
        // whatever its type or state.
        holder.tv_code.setText(Tools.getFormatCode(item.code));
        // Locale.CHINA fixes the formatting locale instead of using the device default.
        holder.tv_valid.setText(String.format(Locale.CHINA, "有效期至：%s", item.validDate));
    }

    @Override
    public int getItemCount() {
        return ticketList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView iv_logo;
        TextView tv_name;
        TextView tv_code;
        TextView tv_valid;
        TextView tv_option;
        TextView tv_qr_code;
        View view_state;
        /**
         * The clickable row area inside itemView; its id is what onClick matches to open the
         * detail screen.
         */
        View view_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            view_layout = itemView.findViewById(R.id.item_ticket);
            iv_logo = (ImageView) itemView.findViewById(R.id.ticket_logo);
            tv_name = (TextView) itemView.findViewById(R.id.ticket_name);
            tv_code = (TextView) itemView.findViewById(R.id.ticket_code);
            tv_valid = (TextView) itemView.findViewById(R.id.ticket_valid_date);
            tv_option = (TextView) itemView.findViewById(R.id.ticket_option);
            tv_qr_code = (TextView) itemView.findViewById(R.id.ticket_qr_code);
            view_state = itemView.findViewById(R.id.ticket_state);

            // Both views share this holder as listener, and onClick tells them apart by view id.
            tv_qr_code.setOnClickListener(this);
            view_layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Looks up the ticket from the holder's current layout position at click time rather
            // than a position saved during binding.
            Ticket item = ticketList.get(getLayoutPosition());
            switch (v.getId()) {
                case R.id.item_ticket:
                    Intent intent = new Intent(mContext, TicketDetailActivity.class);
                    // These extra keys are the ones TicketDetailActivity's initData reads back.
                    intent.putExtra("TICKET_CODE", item.code);
                    intent.putExtra("TICKET_TYPE", item.type);
                    mContext.startActivity(intent);
                    break;
                case R.id.ticket_qr_code:
                    new QrCodeDialog(mContext, item.name, "productCoupon", item.code).show();
                    break;
            }
        }
    }
}
