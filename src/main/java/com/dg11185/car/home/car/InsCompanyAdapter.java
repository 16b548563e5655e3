/*
 * Binds insurance companies to ListView rows, showing each company's logo and name. The list is
 * held by reference, so the caller can refill it and call notifyDataSetChanged to refresh the
 * rows; InsCompanyPicker does this.
 */
package com.dg11185.car.home.car;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.InsCompany;
import com.dg11185.car.util.ImageLoaderConfig;
import com.dg11185.car.util.ImageShowListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

class InsCompanyAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private List<InsCompany> list;

    InsCompanyAdapter(Context context, List<InsCompany> list) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public InsCompany getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; callers look up the company by position instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InsCompany company = getItem(position);

        ViewHolder viewHolder;
        // A new row is inflated and its child views are cached in a ViewHolder tag, while a
        // recycled row reuses that tag and skips the lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_ins_company, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.iv_logo = (ImageView) convertView.findViewById(R.id.company_logo);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.company_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The logo loads through Universal Image Loader using the options from
        // ImageLoaderConfig.init(21), and each call rebinds the recycled ImageView to the current
        // URL.
        ImageLoader.getInstance().displayImage(company.logoUrl, viewHolder.iv_logo,
                ImageLoaderConfig.init(21).getDisplayImageOptions(),
                new ImageShowListener());
        viewHolder.tv_name.setText(company.name);

        return convertView;
    }

    static class ViewHolder {
        ImageView iv_logo;
        TextView tv_name;
    }

}
