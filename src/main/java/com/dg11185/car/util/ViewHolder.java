/*
 * Caches child views per list row: the first lookup of an id runs findViewById, and later lookups
 * read a SparseArray kept in the row's tag.
 */
package com.dg11185.car.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的控件缓存：把找到的子控件存在 convertView 的 tag 里
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T getAdapterView(View convertView, int id) {
        // The row's tag must be unset or already this array; any other tag object makes this cast
        // throw.
        SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
        if (holder == null) {
            holder = new SparseArray<>();
            convertView.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = convertView.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
