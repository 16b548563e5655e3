/*
 * Builds the rows of the insurance-company list. Each row shows the company logo and name and,
 * when a model has been chosen, a panel with the same formatted details as the model list. The
 * list is the caller's object, read by position at each bind. Each row's delete icon clears that
 * company's carType and redraws, which hides the panel again. Rows are recycled, and each keeps
 * its looked-up views in a ViewHolder stored as the row's tag.
 */
package com.dg11185.car.home.insurance;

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
import java.util.Locale;

class InsCompanyAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<InsCompany> list;

    public InsCompanyAdapter(Context context, List<InsCompany> companyList) {
        mInflater = LayoutInflater.from(context);
        this.list = companyList;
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
        // Every row reports id 0, so ids do not distinguish companies.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final InsCompany company = getItem(position);

        ViewHolder holder;
        // Inflating and looking up views happens only for new rows; recycled rows reuse the holder
        // kept in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_insurance_company, parent, false);

            holder = new ViewHolder();
            holder.iv_logo = (ImageView) convertView.findViewById(R.id.company_logo);
            holder.tv_name = (TextView) convertView.findViewById(R.id.company_name);
            holder.view_car_type = convertView.findViewById(R.id.item_car_type_selected);

            holder.tv_title = (TextView) convertView.findViewById(R.id.car_title);
            holder.tv_description = (TextView) convertView.findViewById(R.id.car_description);
            holder.tv_market = (TextView) convertView.findViewById(R.id.car_market);
            holder.tv_gas = (TextView) convertView.findViewById(R.id.car_gas);
            holder.tv_load_limit = (TextView) convertView.findViewById(R.id.car_load_limit);
            holder.tv_price = (TextView) convertView.findViewById(R.id.car_price);

            holder.iv_delete = (ImageView) convertView.findViewById(R.id.car_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The logo is requested on every bind, because a recycled row may still show the previous
        // company's image.
        ImageLoader.getInstance().displayImage(company.logoUrl, holder.iv_logo,
                ImageLoaderConfig.init(21).getDisplayImageOptions(),
                new ImageShowListener());
        holder.tv_name.setText(company.name);

        // The position goes in the tag and is read when the click happens; a fresh listener and
        // tag are set on each bind, so recycled rows act on their current company.
        holder.iv_delete.setTag(position);
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                // Clearing carType removes the selection that buildResult would send; the redraw
                // then hides this row's panel.
                list.get(position).carType = null;
                notifyDataSetChanged();
            }
        });

        // Visibility must be set on both branches, or a recycled row could keep the previous
        // company's panel visible.
        if (company.carType == null) {
            holder.view_car_type.setVisibility(View.GONE);
        } else {
            holder.view_car_type.setVisibility(View.VISIBLE);

            holder.tv_title.setText(company.carType.getTitle());
            holder.tv_description.setText(String.format(Locale.CHINA, "品牌描述：%s",
                    (company.carType.modelDescription == null || company.carType
                            .modelDescription.length() == 0) ? "暂无" : company.carType
                            .modelDescription.replaceAll(" ", "\t\t\t")));
            // Same rule as the model list: the first four characters plus "年" when at least four
            // exist, for example "2016-01" becomes "2016年"; otherwise "暂无".
            holder.tv_market.setText(String.format(Locale.CHINA, "上市年份：%s",
                    (company.carType.marketTime == null || company.carType
                            .marketTime.length() < 4) ? "暂无" : company.carType
                            .marketTime.substring(0, 4) + "年"));
            // Zero displacement, seat count or price is shown as "暂无" rather than as a number.
            holder.tv_gas.setText(String.format(Locale.CHINA, "排量大小：%s",
                    company.carType.gasOut == 0 ? "暂无" : company.carType.gasOut + "毫升"));
            holder.tv_load_limit.setText(String.format(Locale.CHINA, "核载人数：%s",
                    company.carType.limitLoadPerson == 0 ? "暂无" : company.carType.limitLoadPerson + "座"));
            holder.tv_price.setText(String.format(Locale.CHINA, "参考价格：%s",
                    company.carType.newCarPrice == 0 ? "暂无" : company.carType.newCarPrice + "元"));
        }

        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter; it only caches the row's views for reuse.
     */
    static class ViewHolder {
        ImageView iv_logo;
        TextView tv_name;
        View view_car_type;

        TextView tv_title;
        TextView tv_description;
        TextView tv_market;
        TextView tv_gas;
        TextView tv_load_limit;
        TextView tv_price;

        ImageView iv_delete;
    }
}
