/*
 * Binds a RecyclerView of user orders of three kinds: violation handling, insurance purchase and
 * group buying. getItemViewType picks one of two row layouts, one for insurance orders and one for
 * the other types. onBindViewHolder fills a row in two passes over the same Order: a switch on
 * type sets the title, time line and amount, then a switch on status sets the badge text, badge
 * background and amount label. The local name first holds the title and is then reused as that
 * label. The list passed in is kept and read again by the holder's click handler, which opens a
 * detail screen by order code for group and insurance orders.
 */
package com.dg11185.car.mall.user;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.Order;
import com.dg11185.car.home.insurance.InsuranceDetailActivity;
import com.dg11185.car.util.ImageLoaderConfig;
import com.dg11185.car.util.ImageShowListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {

    private Context mContext;

    private List<Order> orderList;

    private LayoutInflater inflater;

    /**
     * One formatter shared by every bound row, giving year-month-day plus 24-hour hours and
     * minutes.
     */
    private SimpleDateFormat sdf;

    OrderAdapter(Context context, List<Order> list) {
        inflater = LayoutInflater.from(context);
        orderList = list;
        mContext = context;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    }

    @Override
    public int getItemViewType(int position) {
        // 对于保险, 使用另一个view
        Order order = orderList.get(position);
        // View type 1 selects item_order_insurance in onCreateViewHolder and 0 selects item_order,
        // so both methods must agree on these values.
        return order.type == Order.TYPE_INSURANCE ? 1 : 0;
    }

    @Override
    public OrderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView;
        if (viewType == 1) {
            rootView = inflater.inflate(R.layout.item_order_insurance, parent, false);
        } else {
            rootView = inflater.inflate(R.layout.item_order, parent, false);
        }
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // These stay 0 and empty when the type matches none of the three cases; tv_name is then
        // not updated.
        float payPrice = 0;
        Order item = orderList.get(position);
        String name = "";

        // 订单类型
        switch (item.type) {
            case Order.TYPE_VIOLATE:
                // 违章代办的组件布局
                name = "违 违章代办";
                // view_group is hidden here and shown in the group case, because rows of the
                // non-insurance layout are recycled between these two types.
                holder.view_group.setVisibility(View.GONE);
                holder.tv_time.setText("代办时间：" + sdf.format(item.time));
                // Violation orders add the separate price field to the total; for example
                // totalPrice 200 and price 50 give 250.0, printed as a float.
                payPrice = item.totalPrice + item.price;
                break;
            case Order.TYPE_INSURANCE:
                name = "险 车险购买";
                holder.tv_time.setText("购买时间：" + sdf.format(item.time));
                payPrice = item.totalPrice;
                break;
            case Order.TYPE_GROUP:
                // 团购的组件布局
                name = "团 车务团购";
                holder.view_group.setVisibility(View.VISIBLE);
                holder.tv_group_name.setText(item.option2);
                // For group orders option1 is loaded as the logo image and option2 above is the
                // group name; what these generic fields hold depends on the order type.
                ImageLoader.getInstance().displayImage(item.option1, holder.iv_group_logo,
                        ImageLoaderConfig.init(11).getDisplayImageOptions(), new ImageShowListener());
                holder.tv_time.setText("购买时间：" + sdf.format(item.time));
                payPrice = item.totalPrice;
                break;
        }

        // Styles the one-character badge before the space at 18dp in the primary color and the
        // rest at 16dp in the secondary text color; for 团 车务团购 that is index 0 against indices 1
        // to 5. The length check skips styling when no type matched.
        if (name.length() > 0) {
            SpannableStringBuilder sb = new SpannableStringBuilder(name);
            sb.setSpan(new AbsoluteSizeSpan(18, true), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.primary)),
                    0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            sb.setSpan(new AbsoluteSizeSpan(16, true), 1, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.secondary_text_dark)),
                    1, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            holder.tv_name.setText(sb);
        }

        // Non-insurance orders take their status from the int state constants and always hide the
        // delete area. Insurance orders show that area with its delete button hidden and take
        // their status from the string option3.
        if (item.type != Order.TYPE_INSURANCE) {
            // 违章的订单，或者团购的订单，状态是由自定义的state来判别
            switch (item.state) {
                case Order.STATE_NOT_PAY:
                    name = "待付金额：";
                    holder.view_delete.setVisibility(View.GONE);
                    holder.tv_state.setText("未付款");
                    holder.tv_state.setBackgroundResource(R.drawable.bg_bill_state_2);
                    break;
                case Order.STATE_PAY:
                    name = "支付金额：";
                    holder.view_delete.setVisibility(View.GONE);
                    if (item.type == Order.TYPE_GROUP) {
                        // 对于团购来说, 支付就是订单的完成
                        holder.tv_state.setText("已付款");
                    } else {
                        // 对于服务来说, 支付只是进入代办的环节
                        holder.tv_state.setText("代办中");
                    }
                    holder.tv_state.setBackgroundResource(R.drawable.bg_bill_state_1);
                    break;
                case Order.STATE_INVALID:
                    name = "支付金额：";
                    holder.view_delete.setVisibility(View.GONE);
                    holder.tv_state.setText("无效单");
                    holder.tv_state.setBackgroundResource(R.drawable.bg_bill_state_2);
                    break;
                case Order.STATE_FINISH:
                    name = "支付金额：";
                    holder.view_delete.setVisibility(View.GONE);
                    holder.tv_state.setText("已完成");
                    holder.tv_state.setBackgroundResource(R.drawable.bg_bill_state_1);
                    break;
            }
        } else {
            // 保险订单的显示，状态由option3来判别
            holder.view_delete.setVisibility(View.VISIBLE);
            holder.tv_delete.setVisibility(View.GONE);
            holder.tv_licence.setText("车牌号：" + item.carLicence);

            // option3 is parsed as a decimal int, so a null or non-numeric value throws
            // NumberFormatException during binding. Codes 0, -2 and any unlisted code label the
            // amount as still to pay. Codes 2 and 5 show the same status text, and 1, 2 and 5 use
            // bg_bill_state_1 while all others use bg_bill_state_2.
            switch (Integer.parseInt(item.option3)) {
                case 0:
                    name = "待付金额：";
                    holder.tv_state.setText("未支付");
                    holder.tv_state.setBackgroundResource(R.drawable.bg_bill_state_2);
                    break;
                case 1:
                    name = "支付金额：";
                    holder.tv_state.setText("已支付");
                    holder.tv_state.setBackgroundResource(R.drawable.bg_bill_state_1);
                    break;
                case 3:
                    name = "支付金额：";
                    holder.tv_state.setText("待核保");
                    holder.tv_state.setBackgroundResource(R.drawable.bg_bill_state_2);
                    break;
                case 6:
                    name = "支付金额：";
                    holder.tv_state.setText("核保失败");
                    holder.tv_state.setBackgroundResource(R.drawable.bg_bill_state_2);
                    break;
                case 4:
                    name = "支付金额：";
                    holder.tv_state.setText("待确认");
                    holder.tv_state.setBackgroundResource(R.drawable.bg_bill_state_2);
                    break;
                case 7:
                    name = "支付金额：";
                    holder.tv_state.setText("承保失败");
                    holder.tv_state.setBackgroundResource(R.drawable.bg_bill_state_2);
                    break;
                case 2:
                    name = "支付金额：";
                    holder.tv_state.setText("已承保");
                    holder.tv_state.setBackgroundResource(R.drawable.bg_bill_state_1);
                    break;
                case -2:
                    name = "待付金额：";
                    holder.tv_state.setText("已过期");
                    holder.tv_state.setBackgroundResource(R.drawable.bg_bill_state_2);
                    break;
                case 5:
                    name = "支付金额：";
                    holder.tv_state.setText("已承保");
                    holder.tv_state.setBackgroundResource(R.drawable.bg_bill_state_1);
                    break;
                default:
                    name = "待付金额：";
                    holder.tv_state.setText("无效单");
                    holder.tv_state.setBackgroundResource(R.drawable.bg_bill_state_2);
                    break;
            }
        }

        // name now holds the amount label; a pending violation order with payPrice 250 shows
        // 待付金额：250.0元.
        holder.tv_price.setText(name + payPrice + "元");
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    /**
     * Caches the child views of either row layout once per holder and makes the whole row
     * clickable. onBindViewHolder touches tv_licence and tv_delete only for insurance rows, and
     * view_group, iv_group_logo and tv_group_name only for the other types.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_name;
        TextView tv_state;
        View view_group;
        View view_delete;
        ImageView iv_group_logo;
        TextView tv_group_name;
        TextView tv_price;
        TextView tv_time;
        TextView tv_licence;
        TextView tv_delete;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.order_name);
            tv_state = (TextView) itemView.findViewById(R.id.order_state);
            view_group = itemView.findViewById(R.id.order_group);
            iv_group_logo = (ImageView) itemView.findViewById(R.id.order_group_logo);
            tv_group_name = (TextView) itemView.findViewById(R.id.order_group_name);
            tv_price = (TextView) itemView.findViewById(R.id.order_price);
            tv_time = (TextView) itemView.findViewById(R.id.order_time);
            view_delete = itemView.findViewById(R.id.order_delete_layout);
            tv_licence = (TextView) itemView.findViewById(R.id.order_car);
            tv_delete = (TextView) itemView.findViewById(R.id.order_delete);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the row's current laid-out position, looked up in the shared
            // list at click time. Only group and insurance orders open a screen; violation orders
            // do nothing. Both pass the order code as ORDER_CODE, the extra OrderDetailActivity
            // reads.
            Order order = orderList.get(getLayoutPosition());
            switch (order.type) {
                case Order.TYPE_GROUP:
                    // 团购类订单的详情页面
                    Intent intent = new Intent(mContext, OrderDetailActivity.class);
                    intent.putExtra("ORDER_CODE", order.code);
                    mContext.startActivity(intent);
                    break;
                case Order.TYPE_INSURANCE:
                    Intent intent2 = new Intent(mContext, InsuranceDetailActivity.class);
                    intent2.putExtra("ORDER_CODE", order.code);
                    mContext.startActivity(intent2);
                    break;
            }
        }
    }
}
