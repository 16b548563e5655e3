/*
 * Feeds a sticky-header list of expense records grouped by year-month, where each record's
 * recordDate begins with yyyyMMdd digits. The constructor and restore() scan the records once to
 * build three parallel tables: the start position of each month run, its yyyyMM label, and its
 * money total. getHeaderView and getSectionForPosition read these tables to draw each month header
 * with its total. When the record count is a multiple of ten, the last total comes from an
 * asynchronous server request instead, so that header shows "..." until the reply appends it and
 * refreshes the list. Records are expected in order so that each month forms one contiguous run.
 */
package com.dg11185.car.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.data.RecordData;
import com.dg11185.car.data.UserData;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.record.RecordReportHttpIn;
import com.dg11185.car.net.record.RecordReportHttpOut;
import com.dg11185.car.record.bean.RecordBean;
import com.dg11185.ui.stickyheader.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MoreRecordAdapter extends BaseAdapter implements
        StickyListHeadersAdapter, SectionIndexer {

    private final Context mContext;
    private List<RecordBean> recordBeans;
    private LayoutInflater mInflater;
    /**
     * Position of the first record of each month run, in ascending order; index i here is section
     * i.
     */
    private int[] mSectionIndices;
    private String[] mSectionMonths;
    /**
     * Last total received from the server for the trailing month, or 0 after a failed request.
     */
    private double monthAmount;
    /**
     * Money total per section, indexed like mSectionIndices; it is one entry short while the
     * trailing month's request is pending.
     */
    private ArrayList<Double> sectionAmount;

    /**
     * The list is kept by reference, not copied, and must be non-empty because section building
     * reads its first element.
     */
    public MoreRecordAdapter(Context context, List<RecordBean> list) {
        this.mContext = context;
        this.recordBeans = list;
        mInflater = LayoutInflater.from(context);

        mSectionIndices = getSectionIndices();
        mSectionMonths = getSectionLabel();
    }

    /**
     * Appends a further page to the held list and rebuilds every section table, which may start a
     * new server request for the trailing month.
     */
    public void addList(List<RecordBean> list) {
        if(recordBeans != null) {
            recordBeans.addAll(list);
            restore();
        }
    }

    /**
     * Walks the records once, opening a new section whenever the six-character yyyyMM prefix
     * differs from the previous record's and moving the previous section's running sum into
     * sectionAmount. Example: months A,A,B,B,B with money 1,2,3,4,5 give indices [0,2] and totals
     * [3] after the loop, and then 12 is added for B because five is not a multiple of ten. As a
     * side effect, sectionAmount is replaced with a new list.
     */
    private int[] getSectionIndices() {
        sectionAmount = new ArrayList<>();
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        String lastMonth = recordBeans.get(0).recordDate.substring(0, 6);
        sectionIndices.add(0);
        double money = recordBeans.get(0).money;
        for (int i = 1; i < recordBeans.size(); i++) {
            String curMonth = recordBeans.get(i).recordDate.substring(0, 6);
            if (!curMonth.equals(lastMonth)) {
                lastMonth = curMonth;
                sectionIndices.add(i);
                sectionAmount.add(money);
                money = recordBeans.get(i).money;
            } else {
                money += recordBeans.get(i).money;
            }
        }
        // With a full page of records the last month may be incomplete, so its total is requested from the server
        if(recordBeans.size() % 10 == 0) {
            // The reply is appended asynchronously, so sectionAmount has one entry fewer than
            // there are sections until the reply arrives.
            getMonthList(recordBeans.get(recordBeans.size() - 1).recordDate.substring(0, 6));
        } else {
            sectionAmount.add(money);
        }

        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    /**
     * Each label is the yyyyMM prefix of the section's first record; getSections returns these
     * labels.
     */
    private String[] getSectionLabel() {
        String[] letters = new String[mSectionIndices.length];
        for (int i = 0; i < mSectionIndices.length; i++) {
            letters[i] = recordBeans.get(mSectionIndices[i]).recordDate.substring(0, 6);
        }
        return letters;
    }

    @Override
    public int getCount() {
        return recordBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return recordBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_record_morerecord,
                    parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.amount = (TextView) convertView.findViewById(R.id.amount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // typeMap2 must map every typeId to a drawable id; an unmapped id unboxes null and throws.
        RecordBean recordBean = recordBeans.get(position);
        holder.icon.setImageResource(RecordData.typeMap2.get(recordBean.typeId));
        holder.name.setText(recordBean.typeName);
        holder.time.setText(format(recordBean.recordDate));
        holder.amount.setText("¥ " + recordBean.money);

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;

        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(
                    R.layout.item_record_morerecord_header, parent, false);
            holder.headerTime = (TextView) convertView
                    .findViewById(R.id.header_time);
            holder.headerAmount = (TextView) convertView
                    .findViewById(R.id.header_amount);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        String yearMonth = recordBeans.get(position).recordDate.substring(0,
                6);
        holder.headerTime.setText(formatYM(yearMonth));
        // A section index past the end of sectionAmount means that total has not arrived yet, and
        // -1 means there are no sections, so both cases show a placeholder.
        if(getSectionForPosition(position) >= 0
                && sectionAmount.size() - 1 >= getSectionForPosition(position)) {
            holder.headerAmount.setText("共花销 ¥ "
                    + String.valueOf(sectionAmount.get(getSectionForPosition(position))));
        } else {
            holder.headerAmount.setText("...");
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        String yearMonth = recordBeans.get(position).recordDate.substring(0,
                6);
        return Long.parseLong(yearMonth);
    }

    @Override
    public int getPositionForSection(int section) {
        if (mSectionIndices.length == 0) {
            return 0;
        }
        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mSectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    @Override
    public Object[] getSections() {
        return mSectionMonths;
    }

    /**
     * Asks the server for the month's total for the current user, scoped to RecordData.carNumber
     * when one is set, and appends the result to sectionAmount when the reply arrives. A success
     * refreshes the list, and a failure appends 0 so the section still gets a total.
     */
    public void getMonthList(String yearMonth) {
        RecordReportHttpIn in = new RecordReportHttpIn(UserData.getInstance().id, yearMonth);
        if(RecordData.carNumber != null) {
            in.addData("carNumber", RecordData.carNumber, true);
        }
        in.setActionListener(new HttpIn.ActionListener<RecordReportHttpOut>() {

            @Override
            public void onSuccess(RecordReportHttpOut t) {
                if(t != null) {
                    monthAmount = t.totalMoney;
                    sectionAmount.add(monthAmount);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String errorInfo) {
                monthAmount = 0;
                sectionAmount.add(monthAmount);
            }
        });

        HttpClient.post(in);
    }

    /**
     * Empties only the section tables and totals; the record list itself is left unchanged.
     */
    public void clear() {
        mSectionIndices = new int[0];
        mSectionMonths = new String[0];
        sectionAmount.clear();
        notifyDataSetChanged();
    }

    /**
     * Must be called after the record list changes, because the section tables are not updated on
     * their own.
     */
    public void restore() {
        sectionAmount.clear();
        mSectionIndices = getSectionIndices();
        mSectionMonths = getSectionLabel();
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView time;
        TextView amount;
    }

    class HeaderViewHolder {
        TextView headerTime;
        TextView headerAmount;
    }

    /**
     * Expects at least eight characters in yyyyMMdd order and returns them as yyyy-MM-dd.
     */
    public String format(String time) {
        return time.substring(0, 4) + "-" + time.substring(4, 6)
                + "-" + time.substring(6, 8);
    }

    /**
     * Builds the current yyyyMM with a zero-padded month and compares it with the argument. A
     * match returns the current-month label, and any other value returns the year and month
     * followed by their Chinese unit characters.
     */
    public String formatYM(String time) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        String  currentYM;

        if(currentMonth < 10) {
            currentYM = currentYear + "0" + currentMonth;
        } else {
            currentYM = "" + currentYear + currentMonth;
        }

        if(currentYM.equals(time)) {
            return "本月";
        } else {
            return time.substring(0, 4) + "年" + time.substring(4, 6) + "月";
        }
    }
}
