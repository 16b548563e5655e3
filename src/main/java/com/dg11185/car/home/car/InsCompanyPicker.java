/*
 * Fetches the insurance company list from the server, displays it, and returns the tapped company
 * to the calling activity as a result. onCreate creates the list and its adapter, binds the views
 * and adapter, then sends the request, so the views exist before any callback touches them.
 * setEmptyView keeps exactly one of the progress view, the empty text and the list visible. A tap
 * packs the company's id, name, short name and logo URL into a RESULT_OK intent and closes the
 * screen.
 */
package com.dg11185.car.home.car;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.db.bean.InsCompany;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.car.InsCompanyHttpIn;
import com.dg11185.car.net.car.InsCompanyHttpOut;

import java.util.ArrayList;
import java.util.List;

public class InsCompanyPicker extends BaseSwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private List<InsCompany> companyList;
    private InsCompanyAdapter adapter;

    private TextView view_empty;
    private View view_progress;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.activity_ins_company);
        // initData must come before initUI because listView.setAdapter needs the adapter, and
        // combine must come last because gainCompany uses the views.
        initData();
        initUI();
        combine();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ins_company;
    }

    private void initData() {
        companyList = new ArrayList<>();
        adapter = new InsCompanyAdapter(this, companyList);
    }

    private void initUI() {
        view_empty = (TextView) findViewById(R.id.empty_view);
        view_progress = findViewById(R.id.progress_view);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void combine() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        gainCompany();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
        }
    }

    /**
     * 设置空View，置空时显示ListView
     *
     * @param view 空View
     */
    private void setEmptyView(View view) {
        // Views are compared by identity, so any argument other than these two fields, including
        // null, falls to the list branch.
        if (view == view_empty) {
            view_empty.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            view_progress.setVisibility(View.GONE);
        } else if (view == view_progress) {
            view_empty.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            view_progress.setVisibility(View.VISIBLE);
        } else {
            view_empty.setVisibility(View.GONE);
            view_progress.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void gainCompany() {
        setEmptyView(view_progress);
        InsCompanyHttpIn in = new InsCompanyHttpIn();
        in.setActionListener(new HttpIn.ActionListener<InsCompanyHttpOut>() {
            @Override
            public void onSuccess(InsCompanyHttpOut result) {
                // The list is refilled in place because the adapter holds this same object; a new
                // list would not reach the adapter.
                if (result.companyList.size() > 0) {
                    companyList.clear();
                    companyList.addAll(result.companyList);
                    adapter.notifyDataSetChanged();
                    setEmptyView(null);
                } else {
                    // An empty but successful response shows a fixed no-companies message rather
                    // than an empty list.
                    view_empty.setText("抱歉，您投保地区暂无支持保险公司");
                    setEmptyView(view_empty);
                }
            }

            @Override
            public void onFailure(String errInfo) {
                // The server's error text is shown unchanged, and no retry is offered.
                view_empty.setText(errInfo);
                setEmptyView(view_empty);
            }
        });
        HttpClient.post(in);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows come from this same list in order, so the position indexes it directly.
        InsCompany company = companyList.get(position);
        Intent intent = new Intent();
        intent.putExtra("COMPANY_ID", company.id);
        intent.putExtra("COMPANY_NAME", company.name);
        intent.putExtra("COMPANY_SHORT_NAME", company.shortName);
        intent.putExtra("COMPANY_LOGO", company.logoUrl);
        // Only a tapped row returns RESULT_OK; the back button finishes without setting a result.
        setResult(RESULT_OK, intent);
        finish();
    }

}
