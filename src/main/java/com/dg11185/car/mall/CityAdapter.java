/*
 * Supplies a list of cities to an adapter view, one row per city showing its name. getItem and
 * getItemId read the same list by position, so that list should change only together with a
 * data-change notice.
 */
package com.dg11185.car.mall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.City;

import java.util.List;

/**
 * 城市列表适配器：每行显示一个城市名称，CityPicker 按位置取回同一列表中的城市
 */
class CityAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<City> list;

    CityAdapter(Context context, List<City> list) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public City getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the city's own id, not its position.
        return list.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The inflated root is cast straight to TextView below, so item_picker_city must be a
            // bare TextView.
            convertView = mInflater.inflate(R.layout.item_picker_city, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).name);
        return convertView;
    }
}
