/*
 * Fills a grid of selectable record types, binding each TypeBean's resourceId image and its names
 * text into one cell. A null list yields an empty grid, and a recycled cell is rebound without
 * inflating it again.
 */
package com.dg11185.car.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.record.bean.TypeBean;
import com.dg11185.car.util.ViewHolder;

import java.util.List;

public class TypeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * These widget fields are overwritten on each getView call and hold only the last cell bound.
     */
    private ImageView img;
    private TextView type_name;
    private List<TypeBean> typeBeanList;

    public TypeAdapter(Context c, List<TypeBean> typeBeanList) {
        inflater = LayoutInflater.from(c);
        this.typeBeanList = typeBeanList;
    }

    @Override
    public int getCount() {
        return typeBeanList != null ? typeBeanList.size() : 0;
    }

    @Override
    public TypeBean getItem(int i) {
        return typeBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are list positions, so they are not stable across changes to the list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_record_add_gridview, null);
        }
        img = ViewHolder.getAdapterView(view, R.id.item_record_add_img);
        // resourceId is passed directly as a drawable resource id, so it must name an existing
        // image.
        img.setImageResource(getItem(i).resourceId);
        type_name = ViewHolder.getAdapterView(view, R.id.item_record_add_type_name);
        type_name.setText(getItem(i).names);

        return view;
    }

}
