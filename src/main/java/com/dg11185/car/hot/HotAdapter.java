/*
 * Binds a list of Hot items to RecyclerView rows in one of two layouts, chosen once per adapter by
 * the type passed to the constructor: activity rows or discount rows. The ViewHolder looks up only
 * the views of that layout, so binding must follow the same type branch. A tap on a row opens a
 * shop page, an activity's detail screen or a web page, depending on the item's fields.
 */
package com.dg11185.car.hot;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.Hot;
import com.dg11185.car.home.wiki.WebViewActivity;
import com.dg11185.car.mall.ShopDetailActivity;
import com.dg11185.car.util.ImageLoaderConfig;
import com.dg11185.car.util.ImageShowListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 热点/活动 Adapter
 */
public class HotAdapter extends RecyclerView.Adapter<HotAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<Hot> hotList;
    /**
     * Fixed for the adapter's lifetime; every row uses the same layout, so onCreateViewHolder
     * ignores viewType.
     */
    private int mType;
    /**
     * When true, every activity row is labelled as signed up instead of showing the item's own
     * tag.
     */
    private boolean isMyActivity;

    private SimpleDateFormat sdf;

    public HotAdapter(Context context, int type, List<Hot> list, boolean isMyActivity) {
        mInflater = LayoutInflater.from(context);
        mType = type;
        hotList = list;
        mContext = context;
        this.isMyActivity = isMyActivity;

        // Month-level format, so activity rows show a span of months rather than days.
        sdf = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView;
        if (mType == Hot.ACTIVITY) {// 活动
            rootView = mInflater.inflate(R.layout.item_hot_activity, parent, false);
        } else {
            rootView = mInflater.inflate(R.layout.item_hot_choice, parent, false);
        }
        // The type is passed on so the holder looks up only the views that exist in the inflated
        // layout; the views of the other layout stay null.
        return new ViewHolder(rootView, mType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Hot item = hotList.get(position);

        ImageLoader.getInstance().displayImage(item.url, holder.iv_banner, ImageLoaderConfig.init(12).getDisplayImageOptions(),
                new ImageShowListener());
        holder.tv_name.setText(item.name);

        if (mType == Hot.ACTIVITY) {// 活动
            holder.view_title_divider.setVisibility(View.GONE);
            if (isMyActivity) {
                holder.tv_action.setText("已报名");
            } else {
                holder.tv_action.setText(item.tag);
            }

            // Operator 2 marks a link item, which has no interest or sign-up counts, so tv_join
            // shows the date span instead, in a smaller grey style.
            if (item.operator == 2) {
                holder.view_hot_more.setVisibility(View.GONE);
                // Size and colour are set on both branches because recycled holders keep the style
                // from the item they showed before.
                holder.tv_join.setTextSize(14);
                holder.tv_join.setTextColor(mContext.getResources().getColor(R.color.secondary_text_dark));
                holder.tv_join.setText(String.format("%s——%s",
                    sdf.format(item.startTime), sdf.format(item.endTime)));
            } else {
                holder.view_hot_more.setVisibility(View.VISIBLE);
                holder.tv_date.setText(String.format("%s——%s",
                    sdf.format(item.startTime), sdf.format(item.endTime)));
                holder.tv_like.setText(String.format(Locale.CHINA, "%d人感兴趣", item.like));
                holder.tv_join.setTextSize(18);
                holder.tv_join.setTextColor(mContext.getResources().getColor(R.color.primary));
                holder.tv_join.setText(String.format(Locale.CHINA, "%d人已报名", item.join));
            }
        } else {// 巴士优惠
            // The price is shown with a 16dp currency sign and 28dp digits. For a price of 99 the
            // text is "￥99": the first span covers index 0 to 1 (the sign) and the second covers 1
            // to 3.
            SpannableStringBuilder ssb = new SpannableStringBuilder("￥" + item.price);
            ssb.setSpan(new AbsoluteSizeSpan(16, true), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            ssb.setSpan(new AbsoluteSizeSpan(28, true), 1, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            holder.tv_price.setText(ssb);
            holder.tv_org_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // %.1f needs a floating-point orgPrice; 120.0 gives "原价：120.0元", drawn with a
            // strike-through.
            holder.tv_org_price.setText(String.format(Locale.CHINA, "原价：%.1f元", item.orgPrice));
            holder.tv_shop.setText(item.shopName);
            holder.tv_shop_address.setText(item.shopAddress);
        }
    }

    @Override
    public int getItemCount() {
        return hotList.size();
    }

    /**
     * Holds the views for one row; only the fields for the adapter's type are filled in, and the
     * row's click is handled here.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // 共用
        ImageView iv_banner;
        TextView tv_name;
        // 活动
        TextView tv_date;
        TextView tv_join;
        TextView tv_like;
        TextView tv_action;// 活动状态标签
        View view_title_divider;
        View view_hot_more;
        // 巴士优惠
        TextView tv_price;
        TextView tv_org_price;
        TextView tv_shop;
        TextView tv_shop_address;

        public ViewHolder(View view, int type) {
            super(view);

            view.setOnClickListener(this);
            iv_banner = (ImageView) view.findViewById(R.id.hot_banner);
            tv_name = (TextView) view.findViewById(R.id.hot_name);

            if (type == Hot.ACTIVITY) {// 活动
                tv_date = (TextView) view.findViewById(R.id.hot_date);
                tv_join = (TextView) view.findViewById(R.id.hot_join);
                tv_like = (TextView) view.findViewById(R.id.hot_like);
                tv_action = (TextView) view.findViewById(R.id.hot_action);
                view_title_divider = view.findViewById(R.id.hot_title_divider);
                view_hot_more = view.findViewById(R.id.hot_more_layout);
            } else {// 巴士优惠
                tv_price = (TextView) view.findViewById(R.id.hot_price);
                tv_org_price = (TextView) view.findViewById(R.id.hot_org_price);
                tv_shop = (TextView) view.findViewById(R.id.hot_shop_name);
                tv_shop_address = (TextView) view.findViewById(R.id.hot_shop_address);
            }
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition looks up the item shown at the moment of the tap, not the one
            // captured when the row was bound.
            Hot item = hotList.get(getLayoutPosition());
            // item.type is checked first, so discount items always open the shop page. Other items
            // are routed by operator: 1 opens the detail screen, 2 opens the web page, and any
            // other value does nothing.
            if (item.type == Hot.CHOICE) {// shop
                // 巴士优惠-商家功能
                Intent intent = new Intent(mContext, ShopDetailActivity.class);
                intent.putExtra("SHOP_ID", item.shopId);
                mContext.startActivity(intent);
            } else if (item.operator == 1) {// activity
                // 跳转至活动详情界面
                Intent intent = new Intent(mContext, ActivityDetailActivity.class);
                intent.putExtra("ACTIVITY_ID", item.id);
                mContext.startActivity(intent);
            } else if (item.operator == 2) {// url
                // 跳转至h5页面
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("action_url", item.linkUrl);
                intent.putExtra("action_name", item.name);
                mContext.startActivity(intent);
            }

        }
    }
}
