/*
 * Binds Message items from a list shared with MessageFragment to item_message rows and sends row
 * taps to a detail screen. Layout depends on msgModule, where information items get a cover image
 * and a different title color, and on msgType, which sets the detail label and whether it shows.
 * readMessage flips the read flag locally first, then posts a read request and sets the flag back
 * if that request fails. Short message types are marked read as soon as they are bound, and the
 * other types only when tapped.
 */
package com.dg11185.car.home.user;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.data.UserData;
import com.dg11185.car.db.bean.Car;
import com.dg11185.car.db.bean.Insurance;
import com.dg11185.car.db.bean.Message;
import com.dg11185.car.home.insurance.CarInfoStep1Activity;
import com.dg11185.car.home.insurance.InsuranceDetailActivity;
import com.dg11185.car.home.insurance.QuotedDetailActivity;
import com.dg11185.car.home.wiki.WebViewActivity;
import com.dg11185.car.mall.user.TicketDetailActivity;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.user.MessageReadHttpIn;
import com.dg11185.car.net.user.MessageReadHttpOut;
import com.dg11185.car.util.ImageLoaderConfig;
import com.dg11185.car.util.ImageShowListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 消息列表RecyclerView适配器
 */
class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    /**
     * Owned by MessageFragment, which clears it and appends to it before notifying this adapter;
     * adapter positions index straight into it.
     */
    private List<Message> dataList;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Formats datetime as year-month-day only, with no time of day.
     */
    private SimpleDateFormat sdf;

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView item_title, item_new, item_time, item_content, item_detail, item_read;
        ImageView item_image;

        public ViewHolder(View itemView) {
            super(itemView);
            item_title = (TextView) itemView.findViewById(R.id.item_title);
            item_new = (TextView) itemView.findViewById(R.id.item_new);
            item_time = (TextView) itemView.findViewById(R.id.item_time);
            item_content = (TextView) itemView .findViewById(R.id.item_content);
            item_detail = (TextView) itemView.findViewById(R.id.item_detail);
            item_read = (TextView) itemView .findViewById(R.id.item_read);
            item_image = (ImageView) itemView.findViewById(R.id.item_image);
            // The whole row is the click target; the detail label has no listener of its own.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION comes back when the row was removed or the data changed before the click
            // was handled, and indexing dataList with it would throw.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Message item = dataList.get(position);
            // Marks the message read and refreshes this row before navigating, so the unread badge
            // is already gone when the user comes back.
            readMessage(item, position, true);
            if(item.msgModule == MessageActivity.MSG_TYPE_INFORMATION) {// 资讯
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("action_name", item.title);
                // The item id is appended to a fixed page address; WebViewActivity receives the
                // title and a mode string through extras.
                intent.putExtra("action_url", "https://trafficservice.example/h5/noticeDetail.html?id=" + item.id);
                intent.putExtra("webViewMode", "WEBVIEW_MESSAGE_DETAIL");
                mContext.startActivity(intent);
            } else {// 消息
                Intent intent;
                // msgData holds a different key for each type: a ticket code, an order code, a car
                // id or an insurance id. A msgType with no case here starts no screen, but the row
                // has still been marked read above.
                switch (item.msgType) {// 消息具体类别
                    // 消费提醒跳转到券码详情
                    case "consumeRemind":// 消费提醒
                        intent = new Intent(mContext, TicketDetailActivity.class);
                        intent.putExtra("TICKET_CODE", item.msgData);
                        mContext.startActivity(intent);
                        break;
                    // 车险问题消息跳转到车险总单详情
                    case "refundRemind":// 退款提醒
                    case "insOrderDealSuccess":// 过户成功
                    case "insOrderDealFail":// 过户失败
                    case "insOrderSureSuccess":// 确认成功
                    case "insOrderSureFail":// 确认失败
                        intent = new Intent(mContext, InsuranceDetailActivity.class);
                        intent.putExtra("ORDER_CODE", item.msgData);
                        mContext.startActivity(intent);
                        break;
                    case "insuranceExpires":// 车险到期
                        intent = new Intent(mContext, CarInfoStep1Activity.class);
                        // msgData must parse as an integer car id here, or parseInt throws
                        // NumberFormatException. If no car is found, the step-1 screen still
                        // opens, just without the INSURANCE extra.
                        Car car = UserData.getInstance().getCar(Integer.parseInt(item.msgData));// 根据车辆id查找下关联车辆
                        if (car != null) {
                            Insurance insurance = new Insurance(car);
                            intent.putExtra("INSURANCE", insurance);
                        }
                        mContext.startActivity(intent);
                        break;
                    case "quoteSuccess":// 报价完成
                        intent = new Intent(mContext, QuotedDetailActivity.class);
                        intent.putExtra("INSURANCE_ID", item.msgData);
                        mContext.startActivity(intent);
                        break;
                }
            }
        }
    }

    MessageAdapter(Context context, List<Message> list) {
        this.inflater = LayoutInflater.from(context);
        this.dataList = list;
        mContext = context;
        // Locale.CHINA fixes the formatting locale regardless of the device settings.
        sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    }

    @Override
    public MessageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.item_message, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Message item = dataList.get(position);
        holder.item_title.setText(item.title);
        // isRead may already be true after a tap or an earlier bind, since readMessage sets it on
        // the shared Message object.
        if(item.isRead) {// 已阅读
            holder.item_new.setVisibility(View.GONE);
        } else {// 未阅读
            holder.item_new.setVisibility(View.VISIBLE);
            if(isShortMessage(item.msgType)) {// 直接阅读
                // showNew is false because this row is being bound and its badge was just made
                // visible, so the badge stays until the next bind; notifyItemChanged here would
                // also run while RecyclerView is computing a layout, which RecyclerView rejects.
                readMessage(item, position, false);
            }
        }
        holder.item_time.setText(sdf.format(item.datetime));
        holder.item_content.setText(item.content);
        // Title color, image, read label and detail background are set in both branches because a
        // recycled holder keeps whatever the previous item set.
        if(item.msgModule == MessageActivity.MSG_TYPE_INFORMATION) {// 资讯
            holder.item_title.setTextColor(mContext.getResources().getColor(R.color.primary_text_dark));
            holder.item_detail.setVisibility(View.GONE);
            holder.item_read.setVisibility(View.VISIBLE);
            holder.item_image.setVisibility(View.VISIBLE);
            holder.item_detail.setText("阅读全文");
            holder.item_detail.setBackgroundResource(0);
            ImageLoader.getInstance().displayImage(item.cover, holder.item_image, ImageLoaderConfig.init(11).getDisplayImageOptions(), new ImageShowListener());
        } else {// 其他
            holder.item_title.setTextColor(mContext.getResources().getColor(R.color.primary));
            holder.item_detail.setVisibility(View.VISIBLE);
            holder.item_read.setVisibility(View.GONE);
            holder.item_detail.setBackgroundResource(R.drawable.bg_button_green);
            holder.item_image.setVisibility(View.GONE);
        }
        // Every case sets item_detail's visibility, so the visibility set in the module branch
        // above is always overridden; information items of an unlisted type end up INVISIBLE
        // rather than GONE and keep their space.
        switch(item.msgType) {// 消息具体类别
            case "consumeRemind"://服务退款提醒/消费提醒
            case "insOrderSureSuccess":// 确认成功
            case "insOrderSureFail":// 确认失败
            case "insOrderDealSuccess":// 过户成功
            case "insOrderDealFail":// 过户失败
            case "quoteSuccess":// 报价完成
                holder.item_detail.setText("查看详情");
                holder.item_detail.setVisibility(View.VISIBLE);
                break;
            case "refundRemind"://全额退款/部分退款提醒
                holder.item_detail.setText("查看");
                holder.item_detail.setVisibility(View.VISIBLE);
                break;
            case "insuranceExpires":// 车险到期提醒
                holder.item_detail.setText("查看详情");
                holder.item_detail.setVisibility(View.VISIBLE);
                break;
            case "illegalMsg":// 违章消息
            case "quoteFail":// 报价失败
                holder.item_detail.setVisibility(View.INVISIBLE);
                break;
            default:
                holder.item_detail.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    // 查看过一次后就不在需要查看
    private static boolean isShortMessage(String msgType) {
        // None of these types has a case in the click handler, so binding counts as reading them;
        // an unread type not listed here stays unread until it is tapped.
        switch(msgType) {// 消息具体类别
            case "illegalMsg":// 违章消息
            case "quoteFail":// 报价失败
            case "preCouponUsed":// 车险有优惠券抵用消息
            case "goCouponExpires":// 商品优惠券即将过期消息
            case "preCouponExpires":// 车险优惠券即将过期消息
                return true;
            default:
                return false;
        }
    }

    // 阅读后改为“已读”状态
    private void readMessage(final Message msg, final int position, boolean showNew) {
        // Once isRead is set locally, further binds or taps send no more read requests unless a
        // failure sets it back.
        if(!msg.isRead) {
            msg.isRead = true;
            // 刷新界面
            if(showNew)
                notifyItemChanged(position);
            // 已阅读消息
            MessageReadHttpIn in = new MessageReadHttpIn();
            in.addData("messageId", msg.id, true);
            in.setActionListener(new HttpIn.ActionListener<MessageReadHttpOut>() {
                @Override
                public void onSuccess(MessageReadHttpOut result) {
                }

                @Override
                public void onFailure(String errInfo) {
                    // Setting the flag back lets the next bind or tap try again; the row is not
                    // refreshed, so the badge only reappears on its next bind.
                    msg.isRead = false;
                }
            });
            HttpClient.post(in);
        }
    }

}
