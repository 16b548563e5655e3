/*
 * Lists one record type's entries for one month. reload clears the list and then walks the month's
 * record pages one request at a time, starting at page 1. It keeps only entries whose typeId
 * matches the chosen type and stops at an empty page or a failed request; only then does
 * showRecords compute the count and total. Tapping an entry opens GasUpActivity to edit it, and a
 * RESULT_OK from there is passed on to this screen's caller and triggers a full reload.
 */
package com.dg11185.car.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.Constants;
import com.dg11185.car.R;
import com.dg11185.car.data.RecordData;
import com.dg11185.car.data.UserData;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.record.ListHttpIn;
import com.dg11185.car.net.record.ListHttpOut;
import com.dg11185.car.record.bean.RecordBean;
import com.dg11185.car.record.bean.ReportBean;
import com.dg11185.car.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类详情：某个类型在某月的全部记录（extras "typeBean"、"year"、"month"，月份从 0 起）；
 * 点一条记录可编辑或删除，改动后把结果带回记账页。
 */
public class ReportDetailActivity extends BaseSwipeBackActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Request code used to match the edit screen's result in onActivityResult.
     */
    private static final int REQUEST_EDIT = 205;

    private ReportBean typeBean;
    private String recordTime;
    private TextView totalView;
    private TextView emptyView;
    /**
     * Filled by the paging callbacks and read directly by DetailAdapter, so both work on one list.
     */
    private List<RecordBean> records = new ArrayList<>();
    private DetailAdapter adapter;
    /**
     * The next page to request; reload resets it to 1 and each non-empty page increases it.
     */
    private int pageNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeBean = (ReportBean) getIntent().getSerializableExtra("typeBean");
        int year = getIntent().getIntExtra("year", 0);
        // The month extra counts from 0, so 0 becomes 1 for both display and query.
        int month = getIntent().getIntExtra("month", 0) + 1;
        // recordTime is the year followed by a two-digit month: month 3 is appended as "03", month
        // 11 as "11". Starting with a string literal makes + join text instead of adding year and
        // month as numbers.
        recordTime = month < 10 ? year + "0" + month : "" + year + month;
        ((TextView) findViewById(R.id.title_bar_title)).setText(typeBean.typeName);
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        ((TextView) findViewById(R.id.report_detail_month)).setText(year + "年" + month + "月");
        totalView = (TextView) findViewById(R.id.report_detail_total);
        emptyView = (TextView) findViewById(R.id.empty_view);
        ListView listView = (ListView) findViewById(R.id.report_detail_list);
        adapter = new DetailAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        reload();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_report_detail;
    }

    private void reload() {
        // Clearing and notifying first empties the visible list before the pages arrive again.
        records.clear();
        adapter.notifyDataSetChanged();
        pageNum = 1;
        getRecordList();
    }

    /**
     * 按页取该月的记录，留下该类型的，直到取到空页
     */
    private void getRecordList() {
        // Each request asks for the user's whole month; filtering by type happens here on the
        // client.
        ListHttpIn in = new ListHttpIn(UserData.getInstance().id, recordTime);
        if (RecordData.carNumber != null) {
            in.addData("carNumber", RecordData.carNumber, true);
        }
        // page.curPage selects which page of the month this request fetches.
        in.addData("page.curPage", pageNum, true);
        in.setActionListener(new HttpIn.ActionListener<ListHttpOut>() {
            @Override
            public void onSuccess(ListHttpOut out) {
                for (RecordBean bean : out.recordBeans) {
                    // Entries of other types are dropped but still count toward the page being
                    // non-empty.
                    if (bean.typeId == typeBean.typeId) {
                        records.add(bean);
                    }
                }
                adapter.notifyDataSetChanged();
                // An empty page ends the walk: for example, with pages of 3, 2 and 0 entries,
                // three requests are made and showRecords runs after the third.
                if (out.recordBeans.size() > 0) {
                    pageNum++;
                    getRecordList();
                } else {
                    showRecords();
                }
            }

            @Override
            public void onFailure(String errInfo) {
                // A failed page stops the walk and shows whatever was collected so far.
                Tools.showToast(errInfo);
                showRecords();
            }
        });
        HttpClient.post(in);
    }

    private void showRecords() {
        // Sums each record's money as a double; the label shows the count and the total formatted
        // by Constants.df.
        double total = 0;
        for (RecordBean bean : records) {
            total += bean.money;
        }
        totalView.setText("共" + records.size() + "笔  ¥" + Constants.df.format(total));
        // emptyView is shown only when no records matched.
        emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped record is passed whole as the record extra, so GasUpActivity can edit it.
        Intent intent = new Intent(this, GasUpActivity.class);
        intent.putExtra("record", records.get(position));
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, or an edit that returns without RESULT_OK, leave the list as it is.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            // RecordData.isUpdate 已由表单置位，记账页据此刷新
            setResult(RESULT_OK);
            // Reloading fetches the edited or deleted entry fresh from the server.
            reload();
        }
    }

    private class DetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public RecordBean getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(ReportDetailActivity.this).inflate(R.layout.item_record_morerecord, parent, false);
            }
            // Each row needs a non-null remark, a typeId present in RecordData.typeMap2, and a
            // recordDate of at least eight characters in yyyyMMdd form, which is shown as
            // yyyy-MM-dd; the name shows the remark when it is non-empty and the type name
            // otherwise.
            RecordBean bean = getItem(position);
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(RecordData.typeMap2.get(bean.typeId));
            ((TextView) view.findViewById(R.id.name)).setText(bean.remark.length() > 0 ? bean.remark : bean.typeName);
            ((TextView) view.findViewById(R.id.time)).setText(bean.recordDate.substring(0, 4) + "-"
                    + bean.recordDate.substring(4, 6) + "-" + bean.recordDate.substring(6, 8));
            ((TextView) view.findViewById(R.id.amount)).setText("¥" + Constants.df.format(bean.money));
            return view;
        }
    }
}
