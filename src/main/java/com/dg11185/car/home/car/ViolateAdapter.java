/*
 * Feeds a RecyclerView with one summary row at position 0 followed by one row per violation, so
 * list index = position - 1. The constructor and setData both total fines, points and entries with
 * state 0, and the summary row shows those totals. A null list gives a single row of the progress
 * type, which is inflated with the summary layout and left unbound.
 */
package com.dg11185.car.home.car;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.Violate;

import java.util.List;
import java.util.Locale;

class ViolateAdapter extends RecyclerView.Adapter<ViolateAdapter.ViewHolder> {
    /**
     * Null means not loaded yet. setData clears and refills this same list object, so the list
     * given to the constructor is changed in place.
     */
    private List<Violate> list;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Sum of all fines, shown in the summary with one decimal.
     */
    private float totalFine;
    private int totalPoint;
    /**
     * Count of entries whose state is 0, shown as the pending figure.
     */
    private int totalWaitHandle;

    private static final int VIEW_TYPE_OVERVIEW = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_PROGRESS = 2;

    @Override
    public int getItemViewType(int position) {
        // With no list the only row, position 0, is the progress placeholder.
        if (list == null && position == 0) return VIEW_TYPE_PROGRESS;
        return position == 0 ? VIEW_TYPE_OVERVIEW : VIEW_TYPE_ITEM;
    }

    ViolateAdapter(Context context, List<Violate> violateList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        list = violateList;

        totalFine = 0;
        totalPoint = 0;
        totalWaitHandle = 0;

        // Totals are rebuilt from scratch here and in setData, so they always match the current
        // list.
        if (list != null) for (Violate item : list) {
            totalPoint += item.point;
            totalFine += item.fine;

            if (item.state == 0) totalWaitHandle++;
        }
    }

    public void setData(List<Violate> violateList) {
        list.clear();
        list.addAll(violateList);

        totalFine = 0;
        totalPoint = 0;
        totalWaitHandle = 0;

        for (Violate item : list) {
            totalPoint += item.point;
            totalFine += item.fine;

            if (item.state == 0) totalWaitHandle++;
        }

        // Refreshes every row, including the summary, because the totals changed.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView;
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                rootView = mInflater.inflate(R.layout.item_violate, parent, false);
                break;
            // Covers both the summary and the progress types, which share one layout.
            default:
                rootView = mInflater.inflate(R.layout.item_violate_overview, parent, false);
                break;
        }

        return new ViewHolder(rootView, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                // Shift by one for the summary row: position 1 shows list element 0.
                Violate item = list.get(position - 1);
                holder.tv_action.setText(item.action);
                holder.tv_place.setText(item.place);

                // A fine of 200 shows as "罚款 200.0"; points are shown as whole numbers.
                holder.tv_fine.setText(String.format(Locale.CHINA, "罚款 %.1f", item.fine));
                holder.tv_point.setText(String.format(Locale.CHINA, "扣分 %d", item.point));

                holder.tv_datetime.setText(item.datetime);

                break;

            case VIEW_TYPE_OVERVIEW:
                SpannableStringBuilder sb = new SpannableStringBuilder(String.format(Locale.CHINA,
                        "温馨提示：已完成查询，您当前有%d条违章记录", list.size()));
                // The span starts at 15, the length of the text before the number, and covers the
                // digits of the count. For 12 entries it colours characters 15 to 17.
                sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.primary_yellow)),
                        15, 15 + String.valueOf(list.size()).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.tv_remind.setText(sb);

                // The label and its newline take 4 characters, so the span from 4 to the end
                // colours only the number.
                sb = new SpannableStringBuilder(String.format(Locale.CHINA, "待处理\n%d", totalWaitHandle));
                sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.primary_yellow)),
                        4, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.tv_pending.setText(sb);

                // The label and newline take 3 characters here and for points, so only the figure
                // is coloured.
                sb = new SpannableStringBuilder(String.format(Locale.CHINA, "罚款\n%.1f", totalFine));
                sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.primary_yellow)),
                        3, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.tv_fine.setText(sb);

                sb = new SpannableStringBuilder(String.format(Locale.CHINA, "扣分\n%d", totalPoint));
                sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.primary_yellow)),
                        3, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.tv_point.setText(sb);
                break;
        }

    }

    @Override
    public int getItemCount() {
        // One extra row for the summary or the progress placeholder.
        return (list == null ? 0 : list.size()) + 1;
    }

    /**
     * Only the views of the holder's own layout are looked up; the other fields stay null. tv_fine
     * and tv_point are shared, holding summary or item views depending on type.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_action, tv_place, tv_fine, tv_point, tv_datetime;
        TextView tv_remind, tv_pending;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            switch (viewType) {
                case VIEW_TYPE_OVERVIEW:
                    tv_remind = (TextView) itemView.findViewById(R.id.car_vr_remind);
                    tv_pending = (TextView) itemView.findViewById(R.id.car_vr_pending);
                    tv_point = (TextView) itemView.findViewById(R.id.car_vr_point);
                    tv_fine = (TextView) itemView.findViewById(R.id.car_vr_fine);
                    break;

                case VIEW_TYPE_ITEM:
                    itemView.setOnClickListener(this);
                    tv_action = (TextView) itemView.findViewById(R.id.violate_action);
                    tv_place = (TextView) itemView.findViewById(R.id.violate_place);
                    tv_fine = (TextView) itemView.findViewById(R.id.violate_fine);
                    tv_point = (TextView) itemView.findViewById(R.id.violate_point);
                    tv_datetime = (TextView) itemView.findViewById(R.id.violate_datetime);
                    break;
            }
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }
        }
    }
}
