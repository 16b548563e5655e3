/*
 * Feeds a RecyclerView from a list of FootprintDetailBean. Each row is inflated once in
 * onCreateViewHolder, its three views are found once in the holder, and onBindViewHolder only
 * copies the bean at that position into them.
 */
package com.dg11185.car.record.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.data.RecordData;
import com.dg11185.car.record.bean.FootprintDetailBean;

import java.util.List;

/**
 * 某个足迹地点的记录列表：类型图标、类型名称与时间。
 */
public class FootPrintAdapter extends RecyclerView.Adapter<FootPrintAdapter.FootPrintHolder> {

    private LayoutInflater inflater;
    private List<FootprintDetailBean> list;

    public FootPrintAdapter(Context context, List<FootprintDetailBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public FootPrintHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FootPrintHolder(inflater.inflate(R.layout.item_record_footprint_list, parent, false));
    }

    @Override
    public void onBindViewHolder(FootPrintHolder holder, int position) {
        FootprintDetailBean bean = list.get(position);
        // Icon resource comes from RecordData.typeMap2 keyed by typeId, as in the bill list.
        holder.img.setImageResource(RecordData.typeMap2.get(bean.typeId));
        holder.name.setText(bean.typeName);
        holder.time.setText(bean.time);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the adapter can be set before data arrives.
        return list != null ? list.size() : 0;
    }

    /**
     * Caches the row's view lookups so that binding never searches the view tree again.
     */
    class FootPrintHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private TextView name;
        private TextView time;

        FootPrintHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.item_record_img);
            name = (TextView) itemView.findViewById(R.id.item_record_name);
            time = (TextView) itemView.findViewById(R.id.item_record_time);
        }
    }
}
