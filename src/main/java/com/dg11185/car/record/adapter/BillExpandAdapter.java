/*
 * Backs an ExpandableListView with a list of RecordGroup, where each group is a day and its data
 * list holds that day's RecordBean entries. Counts, items and views all index straight into that
 * list, so the list is read live and must not change without the view being told. Group rows show
 * the formatted day and its total, and child rows show the type icon, type name, remark and
 * amount.
 */
package com.dg11185.car.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.Constants;
import com.dg11185.car.R;
import com.dg11185.car.data.RecordData;
import com.dg11185.car.net.bean.RecordGroup;
import com.dg11185.car.record.bean.RecordBean;
import com.dg11185.car.util.ViewHolder;

import java.util.List;

/**
 * 按日期分组的账单：组行是日期与当天合计，子行是一条记录（类型图标、类型、备注、金额）。
 */
public class BillExpandAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    /**
     * May be null, which shows an empty list; getChildrenCount and getChild assume each group's
     * data list is non-null.
     */
    private List<RecordGroup> groups;

    public BillExpandAdapter(Context c, List<RecordGroup> groups) {
        inflater = LayoutInflater.from(c);
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).data.size();
    }

    @Override
    public RecordGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public RecordBean getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).data.get(childPosition);
    }

    /**
     * Ids are just positions, and hasStableIds returns false, so rows can't be tracked by id
     * across data changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        // Recycled rows are reused as given; every text on them is overwritten below, so no value
        // from an earlier group carries over.
        if (view == null) {
            view = inflater.inflate(R.layout.item_record_bill_group, parent, false);
        }
        RecordGroup group = getGroup(groupPosition);
        // name 为 yyyyMMdd，显示为 yyyy-MM-dd
        TextView date = ViewHolder.getAdapterView(view, R.id.item_bill_date);
        // Only the length is checked, not that the characters are digits, so any 8-character name
        // is split 4-2-2 with dashes and other lengths are shown as stored.
        date.setText(group.name.length() == 8 ? group.name.substring(0, 4) + "-" + group.name.substring(4, 6)
                + "-" + group.name.substring(6, 8) : group.name);
        TextView money = ViewHolder.getAdapterView(view, R.id.item_bill_money);
        money.setText("合计 ¥" + Constants.df.format(group.money));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_record_bill_child, parent, false);
        }
        RecordBean bean = getChild(groupPosition, childPosition);
        ImageView img = ViewHolder.getAdapterView(view, R.id.item_bill_img);
        // The icon is looked up by the record's typeId in RecordData.typeMap2, the same map
        // FootPrintAdapter uses, so both lists show the same icon for a type.
        img.setImageResource(RecordData.typeMap2.get(bean.typeId));
        TextView name = ViewHolder.getAdapterView(view, R.id.item_bill_name);
        name.setText(bean.typeName);
        TextView remark = ViewHolder.getAdapterView(view, R.id.item_bill_remark);
        remark.setText(bean.remark);
        TextView money = ViewHolder.getAdapterView(view, R.id.item_bill_cost);
        money.setText("¥" + Constants.df.format(bean.money));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
