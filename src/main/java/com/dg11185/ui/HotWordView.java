/*
 * Lays out keywords as a vertical stack of horizontal rows, each weighted to four cells, and gives
 * every TextView a weight equal to the cells its keyword takes. Clickable keywords carry their
 * text in the view tag, which onClick passes to the listener.
 */
package com.dg11185.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：热门搜索词，按关键字占用的格数排成每行四格的网格
 */
public class HotWordView extends LinearLayout implements View.OnClickListener {

    private static final int CELLS_PER_ROW = 4;

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(String keyword);
    }

    public HotWordView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public HotWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * 显示热词；长词占两格，一行放不下时换行
     */
    public void initHotWord(String[] words) {
        // Earlier rows are removed, so each call replaces the whole grid.
        removeAllViews();
        List<Keyword> keywords = new ArrayList<>();
        for (String word : words) {
            keywords.add(new Keyword(word));
        }
        LinearLayout row = null;
        // Starting full forces the first keyword to open a row, provided it takes at least one
        // cell.
        int used = CELLS_PER_ROW;
        for (Keyword keyword : keywords) {
            // A keyword that would overflow the row starts a new row and leaves the rest of the
            // old one empty: counts 1, 2, 2 put the first two in row one (3 of 4 cells) and the
            // last in row two.
            if (used + keyword.count > CELLS_PER_ROW) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                row.setWeightSum(CELLS_PER_ROW);
                addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                used = 0;
            }
            TextView cell = new TextView(getContext());
            cell.setText(keyword.content);
            cell.setGravity(Gravity.CENTER);
            cell.setSingleLine(true);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            cell.setTextColor(getResources().getColor(keyword.color));
            int padding = (int) (8 * getResources().getDisplayMetrics().density);
            cell.setPadding(padding, padding, padding, padding);
            if (keyword.isClickable) {
                cell.setTag(keyword.content);
                cell.setOnClickListener(this);
            }
            // Zero width plus a weight of count sizes the cell as count quarters of the row's
            // width, since weightSum is CELLS_PER_ROW.
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, keyword.count));
            used += keyword.count;
        }
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick((String) v.getTag());
        }
    }
}
