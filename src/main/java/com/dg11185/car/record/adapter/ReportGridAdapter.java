/*
 * Binds ReportBean entries to legend cells for a report grid. Each cell gets a colour swatch from
 * RecordData.colorMap keyed by typeId and a label joining the type name with its proportion text.
 * A view passed back by the grid is reused, and a null list gives zero cells.
 */
package com.dg11185.car.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.data.RecordData;
import com.dg11185.car.record.bean.ReportBean;
import com.dg11185.car.util.ViewHolder;

import java.util.List;
import java.util.Locale;

public class ReportGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ReportBean> reportBeanList;

    public ReportGridAdapter(Context c, List<ReportBean> reportBeanList) {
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
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The bean is fetched before inflation, so a position outside the list throws before any
        // view work is done.
        ReportBean reportBean = getItem(position);
        if (view == null) {
            view = inflater.inflate(R.layout.item_record_gridview_report,
                    viewGroup, false);
        }
        View color = ViewHolder.getAdapterView(view, R.id.item_record_color);
        // colorMap must hold a colour for every typeId shown; a missing key unboxes null and
        // throws.
        color.setBackgroundColor(RecordData.colorMap.get(reportBean.typeId));

        TextView name = ViewHolder
                .getAdapterView(view, R.id.item_record_name);
        // The two strings are joined with no separator, so any spacing or symbol must already be
        // part of the proportion text.
        name.setText(String.format(Locale.CHINA, "%s%s", reportBean.typeName,
                reportBean.proportion));
        return view;
    }

}
