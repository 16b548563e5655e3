/*
 * Supplies list rows for Suit entries. Each row is inflated once, and its three text views are
 * cached in a Holder stored as the view's tag, so recycled views skip the lookups. Every row takes
 * one of two shapes, chosen by the suit's isItem flag. A detail row shows name, amount with unit,
 * and price. The other shape hides name and price and shows the suit's name centred in the count
 * field.
 */
package com.dg11185.car.mall;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.Suit;

import java.util.List;

/**
 * 团购组合套餐适配器
 */
public class SuitAdapter extends BaseAdapter{

    /**
     * Cached child views of one row: stored with setTag when the row is inflated and read back
     * with getTag when the row is recycled.
     */
    static class Holder{
        TextView name;
        TextView count;
        TextView price;
    }

    private LayoutInflater inflater;
    private List<Suit> suitList;

    public SuitAdapter(Context context, List<Suit> dataList) {
        inflater = LayoutInflater.from(context);
        suitList = dataList;
    }

    @Override
    public int getCount() {
        return suitList.size();
    }

    @Override
    public Suit getItem(int position) {
        return suitList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the suit's own id rather than its position, so an id stays with its data when
        // the list changes.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Suit suit = getItem(position);
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_suit, parent, false);
            holder = new Holder();
            holder.name = (TextView) convertView.findViewById(R.id.item_group_suit_name);
            holder.count = (TextView) convertView.findViewById(R.id.item_group_suit_count);
            holder.price = (TextView) convertView.findViewById(R.id.item_group_suit_price);
            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }
        // Both branches set visibility and gravity explicitly because a recycled view may still
        // carry the other shape's settings. For example, a view last bound as a centred row would
        // otherwise keep name and price hidden.
        if (suit.isItem) {
            holder.name.setVisibility(View.VISIBLE);
            holder.price.setVisibility(View.VISIBLE);
            holder.count.setGravity(Gravity.START);
            holder.name.setText(suit.name);
            // Amount and unit are joined with no separator between them.
            holder.count.setText(suit.amount + suit.unit);
            holder.price.setText(suit.price+"元");
        }else {
            holder.name.setVisibility(View.GONE);
            holder.price.setVisibility(View.GONE);
            holder.count.setGravity(Gravity.CENTER);
            holder.count.setText(suit.name);
        }
        return convertView;
    }
}
