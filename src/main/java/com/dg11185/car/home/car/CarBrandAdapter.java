/*
 * Car brand list adapter that also serves as a SectionIndexer. buildSections walks the list once
 * and records each run of equal name_initial values as a section, together with the position of
 * its first item. getView uses that to show the letter header only on a section's first row.
 * getPositionForSection and getSectionForPosition convert between letters and rows. The overridden
 * notifyDataSetChanged rebuilds the sections before refreshing, so the index keeps up with changes
 * to the shared list.
 */
package com.dg11185.car.home.car;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.CarBrand;
import com.dg11185.car.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌列表适配器：按服务器给出的顺序（拼音首字母）列出品牌，每个首字母分区的第一项上方显示该字母；
 * 作为 SectionIndexer 为 IndexListView 的字母索引提供分区。共用调用方的列表，改动后需 notifyDataSetChanged
 */
class CarBrandAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<CarBrand> list;
    /**
     * sections.get(i) is a letter and sectionPositions.get(i) the first row with that letter;
     * buildSections always fills both lists to the same length.
     */
    private List<String> sections = new ArrayList<>();
    private List<Integer> sectionPositions = new ArrayList<>();

    CarBrandAdapter(Context context, List<CarBrand> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.list = list;
        buildSections();
    }

    private void buildSections() {
        sections.clear();
        sectionPositions.clear();
        for (int i = 0; i < list.size(); i++) {
            String initial = list.get(i).name_initial;
            // Only a change from the previous section's initial starts a new section, so the list
            // must already be grouped by initial. Example: initials A, A, B, A give sections A, B,
            // A starting at rows 0, 2 and 3.
            if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(initial)) {
                sections.add(initial);
                sectionPositions.add(i);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        buildSections();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CarBrand getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_car_brand, parent, false);
            holder = new ViewHolder();
            holder.tv_initial = (TextView) convertView.findViewById(R.id.car_brand_initial);
            holder.iv_logo = (ImageView) convertView.findViewById(R.id.car_brand_logo);
            holder.tv_name = (TextView) convertView.findViewById(R.id.car_brand_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CarBrand brand = getItem(position);
        // A row shows its letter only when it is the first row of its section. With sections
        // starting at 0, 2 and 3, rows 0, 2 and 3 show a header and row 1 hides it.
        int section = getSectionForPosition(position);
        if (sectionPositions.get(section) == position) {
            holder.tv_initial.setVisibility(View.VISIBLE);
            holder.tv_initial.setText(brand.name_initial);
        } else {
            holder.tv_initial.setVisibility(View.GONE);
        }
        // 品牌图标取自 assets/carlogo/<拼音>.png，没有时显示占位底色
        Bitmap bitmap = Tools.getImageFromAssetsFile(mContext, "carlogo/" + brand.name_pinyin + ".png");
        holder.iv_logo.setImageBitmap(bitmap);
        holder.tv_name.setText(brand.name);
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // With an empty list there are no sections, so row 0 is returned.
        if (sectionPositions.isEmpty()) {
            return 0;
        }
        // sectionIndex is clamped into range. An index past the end maps to the last section's
        // first row, and a negative index maps to row 0's section.
        return sectionPositions.get(Math.max(0, Math.min(sectionIndex, sectionPositions.size() - 1)));
    }

    @Override
    public int getSectionForPosition(int position) {
        // A linear scan keeps the last section whose start is at or before position, since starts
        // grow with i. Example: with starts 0, 2 and 3, position 1 gives section 0 and position 5
        // gives section 2.
        int section = 0;
        for (int i = 0; i < sectionPositions.size(); i++) {
            if (sectionPositions.get(i) <= position) {
                section = i;
            }
        }
        return section;
    }

    static class ViewHolder {
        TextView tv_initial;
        ImageView iv_logo;
        TextView tv_name;
    }
}
