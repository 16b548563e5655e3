/*
 * List adapter for the recommended shops: each row shows a shop's cover, name, distance and its
 * deal's name, price, original price and sales count. Row views are reused through a Holder kept
 * in the view's tag, so the child views are looked up only when a row is first inflated.
 */
package com.dg11185.car.mall;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.Shop;
import com.dg11185.car.util.ImageLoaderConfig;
import com.dg11185.car.util.ImageShowListener;
import com.dg11185.car.util.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShopLvAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Kept as given, not copied, so it reflects the caller's list, which may be a subList view.
     */
    private List<Shop> shopList;

    public ShopLvAdapter(Context context, List<Shop> list) {
        shopList = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return shopList.size();
    }

    @Override
    public Shop getItem(int position) {
        return shopList.get(position);
    }

    /**
     * Always 0; callers use the row position, not this id.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Shop item = getItem(position);
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_shop_recomment, parent, false);
            holder = new Holder();
            holder.iv_group_logo = (ImageView) convertView.findViewById(R.id.group_logo);
            holder.tv_shop_name = (TextView) convertView.findViewById(R.id.shop_name);
            holder.tv_shop_distance = (TextView) convertView.findViewById(R.id.shop_distance);
            holder.tv_group_name = (TextView) convertView.findViewById(R.id.group_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.group_price);
            holder.tv_org_price = (TextView) convertView.findViewById(R.id.group_org_price);
            holder.tv_sale_count = (TextView) convertView.findViewById(R.id.group_sale_count);
            // The strike-through is set once at inflation; reused rows keep it because the flag is
            // never cleared.
            holder.tv_org_price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // 更新UI
        ImageLoader.getInstance().displayImage(item.coverUrl, holder.iv_group_logo,
                ImageLoaderConfig.init(11).getDisplayImageOptions(), new ImageShowListener());
        holder.tv_shop_name.setText(item.name);
        holder.tv_shop_distance.setText(Tools.getDistance(item.distance));
        holder.tv_group_name.setText(item.groupName);
        // A price of 58 gives a four-character string whose first character, the currency sign, is
        // drawn at 14dp and the digits at 20dp; the true flag makes the sizes dip, not pixels.
        SpannableStringBuilder sb = new SpannableStringBuilder("￥" + item.groupPrice);
        sb.setSpan(new AbsoluteSizeSpan(14, true),
                0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new AbsoluteSizeSpan(20, true),
                1, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.tv_price.setText(sb);
        holder.tv_org_price.setText(String.valueOf(item.groupPriceOrg));
        holder.tv_sale_count.setText(String.format("已售%d份", item.groupSales));

        return convertView;
    }

    /**
     * Caches a row's child views so getView does not call findViewById again on reused rows.
     */
    static class Holder {

        ImageView iv_group_logo;
        TextView tv_shop_name, tv_shop_distance, tv_group_name, tv_price, tv_org_price, tv_sale_count;
    }
}
