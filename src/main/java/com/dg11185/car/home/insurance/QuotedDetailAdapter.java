/*
 * Adapter for the quote detail list: each InsKind becomes one row with the name, a colored
 * category badge, the covered amount, an optional original price and the price. Rows are reused
 * through a Holder kept in the view's tag, and the isRealTime flag both shows the original-price
 * column and narrows the name column to fit it.
 */
package com.dg11185.car.home.insurance;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.InsKind;

import java.util.List;
import java.util.Locale;

class QuotedDetailAdapter extends BaseAdapter {

    private DisplayMetrics metrics;

    private List<InsKind> insKindList;
    private LayoutInflater mInflater;

    private boolean isRealTime;

    QuotedDetailAdapter(Context context, List<InsKind> insKinds, boolean realTime) {
        mInflater = LayoutInflater.from(context);
        insKindList = insKinds;
        isRealTime = realTime;
        // The display metrics are kept so getView can size the name column in pixels from dp
        // values.
        metrics = context.getResources().getDisplayMetrics();
    }

    @Override
    public int getCount() {
        return insKindList.size();
    }

    @Override
    public InsKind getItem(int position) {
        return insKindList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        InsKind insKind = getItem(position);
        // A new row is inflated only when there is no recycled one; a recycled row reuses the
        // Holder from its tag and has every field set again below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_quoted_detail, parent, false);
            holder = new Holder();
            holder.tv_name = (TextView)convertView.findViewById(R.id.item_name);
            holder.tv_type = (TextView)convertView.findViewById(R.id.item_type);
            holder.tv_money = (TextView)convertView.findViewById(R.id.item_money);
            holder.tv_org_price = (TextView)convertView.findViewById(R.id.item_org_price);
            holder.tv_price = (TextView)convertView.findViewById(R.id.item_price);
            convertView.setTag(holder);
        } else {
            holder = (Holder)convertView.getTag();
        }
        // Set on every bind so a recycled row cannot keep another setting.
        holder.tv_org_price.setVisibility(isRealTime ? View.VISIBLE : View.GONE);

        // Type 5 rows show no badge and an empty amount; for other types, an insPrice of 0 shows
        // "/".
        if (insKind.type == 5) { // 不计免赔
            holder.tv_type.setVisibility(View.GONE);
            holder.tv_money.setText("");
        } else {
            holder.tv_type.setVisibility(View.VISIBLE);
            if (insKind.insPrice == 0) {
                holder.tv_money.setText("/");
            } else {
                holder.tv_money.setText(String.valueOf(insKind.insPrice));
            }
            switch (insKind.type) {
                case 1:
                    holder.tv_type.setText("强制");
                    holder.tv_type.setBackgroundResource(R.drawable.bg_view_red);
                    break;
                case 2:
                    holder.tv_type.setText("基本");
                    holder.tv_type.setBackgroundResource(R.drawable.bg_view_primary);
                    break;
                case 3:
                    holder.tv_type.setText("附加");
                    holder.tv_type.setBackgroundResource(R.drawable.bg_view_yellow);
                    break;
                case 4:
                    holder.tv_type.setText("税费");
                    holder.tv_type.setBackgroundResource(R.drawable.bg_view_grass);
                    break;
                // Types outside 1 to 4 get the same badge as type 2.
                default:
                    holder.tv_type.setText("基本");
                    holder.tv_type.setBackgroundResource(R.drawable.bg_view_primary);
                    break;
            }
        }

        // The name gets 2 of 5 shares of the width minus 50dp (2 of 4 without the original
        // column), less 40dp. Example: 1080px wide at density 3 gives 1080-150=930, then
        // 2*930/5-120=252px, or 2*930/4-120=345px.
        holder.tv_name.setMaxWidth((int) (2f * (metrics.widthPixels - 50 * metrics.density) / (isRealTime ? 5 : 4) - 40 * metrics.density));
        holder.tv_name.setText(insKind.name);
        holder.tv_org_price.setText(String.format(Locale.CHINA, "%.2f", insKind.orgPrice));
        holder.tv_price.setText(String.format(Locale.CHINA, "%.2f", insKind.price));
        return convertView;
    }

    /**
     * Caches a row's views so that a recycled row skips the findViewById lookups.
     */
    static class Holder {
        TextView tv_name;
        TextView tv_money;
        TextView tv_type;
        TextView tv_org_price;
        TextView tv_price;
    }

}
