/*
 * Shows a yearly bill built entirely from intent extras: the year, annualTotalMoney and a
 * serialized annualList of ReportBean. The list is sorted with SortByTypeMoney before
 * AnnualAdapter receives it, and this screen makes no request of its own.
 */
package com.dg11185.car.record;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.Constants;
import com.dg11185.car.R;
import com.dg11185.car.record.bean.ReportBean;
import com.dg11185.car.util.SortByTypeMoney;

import java.util.Collections;
import java.util.List;

/**
 * 年度账单：全年合计与各类型的花费，按金额从高到低排列。
 */
public class AnnualActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras give year 0 and a total of 0.
        int year = getIntent().getIntExtra("year", 0);
        double total = getIntent().getDoubleExtra("annualTotalMoney", 0);
        // The cast is unchecked, so the sender must put a List<ReportBean> under annualList.
        List<ReportBean> list = (List<ReportBean>) getIntent().getSerializableExtra("annualList");
        ((TextView) findViewById(R.id.title_bar_title)).setText("年度账单");
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        ((TextView) findViewById(R.id.annual_year)).setText(year + "年总支出");
        ((TextView) findViewById(R.id.annual_total)).setText("¥" + Constants.df.format(total));
        // AnnualAdapter 以第一项为最大金额
        Collections.sort(list, new SortByTypeMoney());
        // The list is sorted in place before the adapter holds it, so the adapter sees the sorted
        // order.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.annual_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AnnualAdapter(this, list));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_annual;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            finish();
        }
    }
}
