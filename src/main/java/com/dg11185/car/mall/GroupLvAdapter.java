/*
 * Shows a list of Group or Favor records as rows of the item_group layout, with an option to cap
 * the list at two rows. getView inflates a row once and stores its child views in a Holder kept as
 * the row's tag. On each call it fills those views from the item at that position, choosing the
 * Group or Favor branch by the item's runtime type. getCount reads the fold flag, so changing it
 * alters how many rows the list asks for on its next refresh.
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
import com.dg11185.car.db.bean.Favor;
import com.dg11185.car.db.bean.Group;
import com.dg11185.car.util.ImageLoaderConfig;
import com.dg11185.car.util.ImageShowListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;

public class GroupLvAdapter<T> extends BaseAdapter {

    private List<T> list;
    private LayoutInflater inflater;
    /**
     * When true, getCount caps the row count at two; the constructor starts it false.
     */
    private boolean isFoldable;

    public GroupLvAdapter(Context mContext, List<T> groupList) {
        list = groupList;
        inflater = LayoutInflater.from(mContext);
        isFoldable = false;
    }

    /**
     * Only stores the flag and notifies nothing, so the new count applies the next time the list
     * queries the adapter.
     */
    public void setFoldable(boolean isFoldable) {
        this.isFoldable = isFoldable;
    }

    /**
     * With the flag set, a list of 5 items reports 2 and a list of 1 reports 1; without it, all 5
     * are reported.
     */
    @Override
    public int getCount() {
        // a folded list shows at most two items
        return isFoldable ? list.size() > 2 ? 2 : list.size() : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final T t = getItem(position);
        Holder holder;
        // A recycled row already carries its Holder in the tag, so the findViewById lookups run
        // once per inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group, parent, false);
            holder = new Holder();
            holder.iv_group_logo = (ImageView) convertView.findViewById(R.id.group_logo);
            holder.tv_group_name = (TextView) convertView.findViewById(R.id.group_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.group_price);
            holder.iv_desc = (ImageView) convertView.findViewById(R.id.group_desc);
            holder.tv_org_price = (TextView) convertView.findViewById(R.id.group_org_price);
            holder.tv_sale = (TextView) convertView.findViewById(R.id.group_sale);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        if (t instanceof Group) {
            Group tmp = (Group) t;
            // group cover image
            ImageLoader.getInstance().displayImage(tmp.coverUrl, holder.iv_group_logo, ImageLoaderConfig
                    .init(11).getDisplayImageOptions(), new ImageShowListener());
            // Rows are recycled between Group and Favor items, so each branch sets the visibility
            // of the VIP logo and original price itself instead of relying on the layout default.
            holder.iv_desc.setVisibility(View.GONE);
            // group name
            holder.tv_group_name.setText(tmp.name);
            // For price 99.0 the text is "￥99.0": span 0..1 sizes the currency sign at 14dp and
            // span 1..5 sizes the digits at 20dp, because the true flag gives the sizes in dp.
            SpannableStringBuilder ssb = new SpannableStringBuilder("￥" + tmp.price);
            ssb.setSpan(new AbsoluteSizeSpan(14, true), 0, 1,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ssb.setSpan(new AbsoluteSizeSpan(20, true), 1, ssb.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            holder.tv_price.setText(ssb);
            holder.tv_org_price.setVisibility(View.VISIBLE);
            // original price
            holder.tv_org_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tv_org_price.setText(String.valueOf(tmp.orgPrice));
            // sale count
            holder.tv_sale.setText(String.format(Locale.CHINA, "已售%d份", tmp.sales));
        } else if (t instanceof Favor) {
            Favor tmp = (Favor) t;
            // favorite cover image
            ImageLoader.getInstance().displayImage(tmp.coverUrl, holder.iv_group_logo, ImageLoaderConfig
                    .init(11).getDisplayImageOptions(), new ImageShowListener());
            // favorite vip
            if (tmp.vipId != 0) {
                // Only a non-zero vipId shows the VIP logo, which loads with display options 0
                // instead of the cover's 11.
                holder.iv_desc.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(tmp.vipLogo, holder.iv_desc, ImageLoaderConfig
                        .init(0).getDisplayImageOptions(), new ImageShowListener());
            } else {
                holder.iv_desc.setVisibility(View.GONE);
            }
            // favorite name
            holder.tv_group_name.setText(tmp.name);
            // A Favor shows its label text in the price slot instead of a formatted price.
            holder.tv_price.setText(tmp.label);
            // hide original price
            holder.tv_org_price.setVisibility(View.GONE);
            // favor count
            holder.tv_sale.setText(String.format(Locale.CHINA, "已领%d份", tmp.sales));
        }

        return convertView;
    }

    static class Holder {
        ImageView iv_group_logo;
        TextView tv_group_name;
        TextView tv_price;
        ImageView iv_desc;
        TextView tv_org_price;
        TextView tv_sale;
    }

}
