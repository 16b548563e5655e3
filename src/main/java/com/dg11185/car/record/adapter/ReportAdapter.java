/*
 * Binds a list of ReportBean entries to report rows. Each row shows a type icon looked up by
 * typeId in RecordData.typeMap2, the type name, the proportion text as given, and the money after
 * a yen sign, formatted with Constants.df. A null list yields an empty adapter, and a recycled row
 * is rebound without inflating it again.
 */
package com.dg11185.car.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.Constants;
import com.dg11185.car.R;
import com.dg11185.car.data.RecordData;
import com.dg11185.car.record.bean.ReportBean;
import com.dg11185.car.util.ViewHolder;

import java.util.List;

public class ReportAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * These widget fields are reassigned on every getView call, so they only ever refer to the
     * last row bound.
     */
    private ImageView img;
    private TextView name, percent, cost;
    private List<ReportBean> reportBeanList;

    public ReportAdapter(Context c, List<ReportBean> reportBeanList) {
        inflater = LayoutInflater.from(c);
        this.reportBeanList = reportBeanList;
    }

    @Override
    public int getCount() {
        return reportBeanList != null ? reportBeanList.size() : 0;
    }

    @Override
    public ReportBean getItem(int position) {
        return reportBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they stay stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_record_report, null);
        }
        img = ViewHolder.getAdapterView(view, R.id.item_record_img);
        // Each typeId must be present in typeMap2; a missing one unboxes null and throws.
        img.setImageResource(RecordData.typeMap2.get(getItem(position).typeId));
        name = ViewHolder.getAdapterView(view, R.id.item_record_name);
        name.setText(getItem(position).typeName);
        percent = ViewHolder.getAdapterView(view, R.id.item_record_percent);
        percent.setText(getItem(position).proportion);
        cost = ViewHolder.getAdapterView(view, R.id.item_record_cost);
        cost.setText("¥" + Constants.df.format(getItem(position).typeMoney));

        return view;
    }

}
