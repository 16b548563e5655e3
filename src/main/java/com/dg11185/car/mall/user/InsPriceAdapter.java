/*
 * Feeds a ListView with insurance quotes, one row per InsPrice in the caller's list, whose
 * reference the adapter keeps and reads on every call. getView inflates or reuses a row, caches
 * its child views in a ViewHolder stored as the row's tag, and switches the row between a quoted
 * panel and a no-quote panel depending on whether price is positive. Each ViewHolder listens for
 * clicks on the company area and reads the row position from that area's tag. getView rewrites
 * that tag on every bind, so a click opens the detail screen for the item the row currently shows,
 * even after recycling.
 */
package com.dg11185.car.mall.user;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.InsPrice;
import com.dg11185.car.home.insurance.QuotedDetailActivity;
import com.dg11185.car.util.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

class InsPriceAdapter extends BaseAdapter {

    /**
     * The caller's list itself, read by getCount, getView and onClick; getCount calls size() on
     * it, so it cannot be null.
     */
    private List<InsPrice> priceList;

    private LayoutInflater inflater;

    /**
     * Used by onClick both as the Intent's context and as the caller of startActivity.
     */
    private Activity activity;

    InsPriceAdapter(Activity context, List<InsPrice> insPriceList) {
        priceList = insPriceList;
        inflater = LayoutInflater.from(context);
        activity = context;
    }

    @Override
    public int getCount() {
        return priceList.size();
    }

    @Override
    public InsPrice getItem(int position) {
        return priceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        InsPrice item = priceList.get(position);

        // A null convertView means there is no row to recycle, so one is inflated with
        // attachToRoot false (the ListView attaches it) and its views are cached in a holder tag;
        // otherwise the holder already on the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_insurance_quoted_price20, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageLoader.getInstance().displayImage(item.logo, holder.iv_logo,
                ImageLoaderConfig.init(21).getDisplayImageOptions());
        // Written on every bind, not only on inflation, because a recycled row may now show a
        // different position; onClick reads this tag back as an Integer.
        holder.view_company.setTag(position);
        holder.tv_name.setText(item.name);
        holder.tv_valid.setText(String.format("有效期：%s", item.validDate));
        holder.tv_activity.setVisibility(View.GONE);

        // A price above zero shows the quoted panel with a fixed label instead of the number. Zero
        // or below shows the loading panel with progress, operator and description hidden and only
        // the no-quote state text. Each branch sets both panels' visibility, so a recycled row
        // never keeps the other state.
        if (item.price > 0) {
            holder.view_loading.setVisibility(View.GONE);
            holder.view_loaded.setVisibility(View.VISIBLE);
            holder.tv_price.setText("查看报价");
            holder.tv_org_price.setVisibility(View.GONE);
        } else {
            holder.view_loaded.setVisibility(View.GONE);
            holder.view_loading.setVisibility(View.VISIBLE);

            holder.view_progress.setVisibility(View.GONE);
            holder.tv_operator.setVisibility(View.GONE);
            holder.tv_state.setText("暂无报价");
            holder.tv_describe.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder implements View.OnClickListener {
        View view_company;
        TextView tv_name;
        TextView tv_valid;
        TextView tv_activity;
        ImageView iv_logo;

        View view_loading;
        View view_progress;
        TextView tv_state;
        TextView tv_describe;
        TextView tv_operator;

        View view_loaded;
        TextView tv_price;
        TextView tv_org_price;

        public ViewHolder(View itemView) {
            view_company = itemView.findViewById(R.id.company_view);
            iv_logo = (ImageView) itemView.findViewById(R.id.company_logo);
            tv_name = (TextView) itemView.findViewById(R.id.company_name);
            tv_valid = (TextView) itemView.findViewById(R.id.company_valid_date);
            tv_activity = (TextView) itemView.findViewById(R.id.company_activity);

            view_loading = itemView.findViewById(R.id.quoted_loading);
            view_progress = itemView.findViewById(R.id.quoted_progress);
            tv_state = (TextView) itemView.findViewById(R.id.quoted_state);
            tv_describe = (TextView) itemView.findViewById(R.id.quoted_time);
            tv_operator = (TextView) itemView.findViewById(R.id.quoted_apply);

            view_loaded = itemView.findViewById(R.id.quoted_loaded);
            tv_price = (TextView) itemView.findViewById(R.id.quoted_price);
            tv_org_price = (TextView) itemView.findViewById(R.id.quoted_org_price);

            view_company.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag is the position at bind time; the item is looked up again in the shared
            // list, so the price check below sees its current value.
            int position = (Integer) v.getTag();
            InsPrice item = priceList.get(position);
            // 确保报价大于0才可以跳转
            if (item.price > 0) {
                Intent intent = new Intent(activity, QuotedDetailActivity.class);
                // InsPrice implements Parcelable but not Serializable, so the Parcelable overload
                // is used; QuotedDetailActivity reads it under the "QUOTED_PRICE" key along with
                // the order code.
                intent.putExtra("QUOTED_PRICE", priceList.get(position));
                intent.putExtra("INSURANCE_ID", priceList.get(position).orderCode);
                activity.startActivity(intent);
            }
        }
    }
}
