/*
 * Lists map search results (PoiInfo), showing at most eight of them, each with its name, its
 * address and the one icon chosen by type_Id. The row at index gets a grey background and every
 * other row a white one. Callers move the highlight with setIndex and replace the results with
 * setData, and both calls redraw the list.
 */
package com.dg11185.car.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.dg11185.car.R;
import com.dg11185.car.data.RecordData;
import com.dg11185.car.util.ViewHolder;

import java.util.List;

public class AdressAdapter extends BaseAdapter {
    private List<PoiInfo> poiInfoList;
    private LayoutInflater inflater;
    /**
     * These hold the views from the most recent getView call; they are reassigned for every row
     * and keep no per-row state.
     */
    private LinearLayout layout;
    private ImageView img;
    private TextView name;
    private TextView adress;
    private int type_Id;
    /**
     * Position of the highlighted row; it starts at 0, so the first result begins selected.
     */
    private int index = 0;

    public AdressAdapter(Context c, List<PoiInfo> poiInfoList, int type_Id) {
        inflater = LayoutInflater.from(c);
        this.poiInfoList = poiInfoList;
        this.type_Id = type_Id;
    }

    /**
     * 改变背景的方法
     */
    public void setIndex(int index) {
        this.index = index;
        notifyDataSetChanged();
    }

    public void setData(List<PoiInfo> poiInfoList) {
        // New results move the highlight back to the first row.
        this.index = 0;
        this.poiInfoList = poiInfoList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Caps the list at 8 rows, so results after the eighth are never shown; a null list gives
        // 0 rows.
        return poiInfoList != null ? (poiInfoList.size() > 8 ? 8 : poiInfoList.size()) : 0;
    }

    @Override
    public PoiInfo getItem(int i) {
        return poiInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row view is reused when one is passed in, and a new one is inflated only
        // otherwise.
        if (view == null) {
            view = inflater.inflate(R.layout.item_record_adress, null);
        }

        layout = ViewHolder.getAdapterView(view, R.id.item_record_layout);
        // The background is set on every call because a recycled view keeps the colour of the row
        // it showed before.
        if (index == i) {
            layout.setBackgroundResource(R.color.material_grey_300);
        } else {
            layout.setBackgroundResource(R.color.white);
        }

        img = ViewHolder.getAdapterView(view, R.id.item_record_map_img);
        // Every row gets the same icon, looked up by the adapter's type_Id rather than by the
        // result.
        img.setImageResource(RecordData.typeMap.get(type_Id));

        name = ViewHolder.getAdapterView(view, R.id.item_record_map_name);
        name.setText(getItem(i).name);

        adress = ViewHolder.getAdapterView(view, R.id.item_record_map_adress);
        adress.setText(getItem(i).address);

        return view;
    }
}
