/*
 * Binds Shop entries to item_shop rows in a RecyclerView and opens ShopDetailActivity with the
 * shop's id when a row is tapped. The list is held by reference, so ShopActivity's adds and clears
 * show up once it calls notifyDataSetChanged. The group-buy and favor sections each show only when
 * their id is non-zero.
 */
package com.dg11185.car.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.Shop;
import com.dg11185.car.util.ImageLoaderConfig;
import com.dg11185.car.util.ImageShowListener;
import com.dg11185.car.util.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private Context mContext;
    /**
     * The caller's list, kept by reference; item count and binding always read its current
     * contents.
     */
    private List<Shop> shopList;

    ShopAdapter(Context context, List<Shop> list) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        shopList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView =  inflater.inflate(R.layout.item_shop, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Shop shop = shopList.get(position);
        // The cover image loads asynchronously into the logo view through the shared ImageLoader.
        ImageLoader.getInstance().displayImage(shop.coverUrl, holder.iv_shop_logo, ImageLoaderConfig.init(
                11).getDisplayImageOptions(), new ImageShowListener());
        holder.tv_shop_name.setText(shop.name);
        holder.tv_shop_distance.setText(Tools.getDistance(shop.distance));
        holder.rb_shop_score.setRating(shop.score);
        // The score is shown with one decimal, so 4.5 becomes "4.5分".
        holder.tv_shop_score.setText(String.format("%.1f分", shop.score));
        holder.tv_shop_address.setText(shop.address);

        // Holders are recycled, so both branches must set visibility; otherwise a section from an
        // earlier row would stay visible.
        if (shop.groupId != 0) {
            holder.view_group.setVisibility(View.VISIBLE);
            holder.tv_group_name.setText(shop.groupName);
            holder.tv_group_sale.setText(String.format("已售%d份", shop.groupSales));
            holder.tv_group_price.setText(String.format("￥%.1f", shop.groupPrice));
            // Strike-through for this field is set once in the holder, and the Paint keeps it
            // across rebinds.
            holder.tv_group_org_price.setText(String.valueOf(shop.groupPriceOrg));
        } else {
            holder.view_group.setVisibility(View.GONE);
        }

        if (shop.favorId != 0) {
            holder.view_favor.setVisibility(View.VISIBLE);
            holder.tv_favor_name.setText(shop.favorName);
            holder.tv_favor_sale.setText(String.format("已领%d份", shop.favorSales));
            holder.tv_favor_label.setText(shop.favorLabel);
        } else {
            holder.view_favor.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return shopList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iv_shop_logo;
        TextView tv_shop_name;
        TextView tv_shop_distance;
        RatingBar rb_shop_score;
        TextView tv_shop_score;
        TextView tv_shop_address;
        View view_group;
        TextView tv_group_name;
        TextView tv_group_price;
        TextView tv_group_org_price;
        TextView tv_group_sale;
        View view_favor;
        TextView tv_favor_name;
        TextView tv_favor_sale;
        TextView tv_favor_label;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_shop_logo = ((ImageView) itemView.findViewById(R.id.shop_logo));
            tv_shop_name = ((TextView) itemView.findViewById(R.id.shop_name));
            tv_shop_distance = ((TextView) itemView.findViewById(R.id.shop_distance));
            rb_shop_score = ((RatingBar) itemView.findViewById(R.id.shop_rating_score));
            tv_shop_score = ((TextView) itemView.findViewById(R.id.shop_score));
            tv_shop_address = ((TextView) itemView.findViewById(R.id.shop_address));
            view_group = itemView.findViewById(R.id.shop_group);
            tv_group_name = ((TextView) itemView.findViewById(R.id.group_name));
            tv_group_price = ((TextView) itemView.findViewById(R.id.group_price));
            tv_group_org_price = ((TextView) itemView.findViewById(R.id.group_org_price));
            tv_group_sale = ((TextView) itemView.findViewById(R.id.group_sale));
            tv_group_org_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            view_favor = itemView.findViewById(R.id.shop_favor);
            tv_favor_name = ((TextView) itemView.findViewById(R.id.favor_name));
            tv_favor_sale = ((TextView) itemView.findViewById(R.id.favor_sale));
            tv_favor_label = ((TextView) itemView.findViewById(R.id.favor_label));

            itemView.setOnClickListener(this);
        }

        /**
         * getLayoutPosition reads the row's position at tap time, so the id matches the shop now
         * shown even after the list has changed.
         */
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, ShopDetailActivity.class);
            intent.putExtra("SHOP_ID", shopList.get(getLayoutPosition()).id);
            mContext.startActivity(intent);
        }
    }
}
