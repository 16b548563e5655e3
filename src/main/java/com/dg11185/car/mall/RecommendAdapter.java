/*
 * Adapts a list of search recommendations to rows showing a keyword and an approximate result
 * count. The list can be swapped with setData, which tells the view to redraw. A null list counts
 * as zero rows, and rows are recycled through a tag-held Holder.
 */
package com.dg11185.car.mall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.Recommend;

import java.util.List;

class RecommendAdapter extends BaseAdapter {

    private List<Recommend> recommendList;
    private LayoutInflater inflater;

    /**
     * Replaces the list reference and notifies the attached view, so it reads getCount and getView
     * again.
     */
    public void setData(List<Recommend> data) {
        recommendList = data;
        notifyDataSetChanged();
    }

    public List<Recommend> getData() {
        return recommendList;
    }

    public RecommendAdapter(Context context, List<Recommend> data) {
        recommendList = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Treating null as empty means getItem is never called before data arrives.
        return recommendList == null ? 0 : recommendList.size();
    }

    @Override
    public Recommend getItem(int position) {
        return recommendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Recommend item = getItem(position);
        Holder holder;
        // A new row is inflated only when there is no view to recycle; its text views are cached
        // in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_recommend, parent, false);
            holder = new Holder();
            holder.tv_keyword = (TextView) convertView.findViewById(R.id.search_recommend);
            holder.tv_info = (TextView) convertView.findViewById(R.id.search_recommend_info);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.tv_keyword.setText(item.keyword);
        // Count text, e.g. a count of 120 shows "约 120 条结果".
        holder.tv_info.setText("约 " + item.count + " 条结果");
        return convertView;
    }

    static class Holder {
        TextView tv_keyword, tv_info;
    }
}
