/*
 * Shows the quote screen for an Insurance passed in the launching Intent: it labels the chosen
 * plan, then asks the server for the insurance companies available in the car's city and lists
 * them. The fetched companies go into one list that the adapter also holds, so the adapter is
 * refreshed in place. While the screen is open, the shared HttpClient waits up to 60 seconds for
 * responses, and onDestroy sets it back to 10 seconds. When cacheData is true, finishing hands the
 * Insurance back to the caller.
 */
package com.dg11185.car.home.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.db.bean.InsCompany;
import com.dg11185.car.db.bean.Insurance;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.car.InsCompanyHttpIn;
import com.dg11185.car.net.car.InsCompanyHttpOut;
import com.dg11185.car.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 报价
 */
public class QuotedPriceActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    /**
     * When true, finish returns the insurance to the caller with result code 1. Nothing in this
     * class sets it.
     */
    public boolean cacheData;
    private QuotedPriceAdapter adapter;
    /**
     * The adapter is given this same instance, so it is refilled in place rather than replaced.
     */
    private List<InsCompany> companyList;
    private Insurance insurance;
    private RecyclerView recyclerView;
    private View view_progress;
    private TextView view_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView titleView = (TextView) findViewById(R.id.title_bar_title);
        titleView.setText(R.string.activity_insurance_quoted_price);

        insurance = getIntent().getParcelableExtra("INSURANCE");
        // Without the extra the screen closes at once; the return keeps initData and initUI from
        // reading a null insurance.
        if (insurance == null) {
            Tools.showToast("数据错误");
            finish();
            return;
        }
        // This changes the timeout on the shared client, so it applies to every request made
        // through it until onDestroy sets it to 10 seconds.
        HttpClient.client.setResponseTimeout(60 * 1000);

        // initData must run first, because initUI attaches the adapter and starts the request.
        initData();
        initUI();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ins_quoted_price;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpClient.client.setResponseTimeout(10 * 1000);
    }

    @Override
    public void finish() {
        // Only then is the possibly updated insurance sent back, with result code 1; otherwise no
        // result is set here.
        if (cacheData) {
            Intent intent = new Intent();
            intent.putExtra("INSURANCE", insurance);
            setResult(1, intent);
        }
        super.finish();
    }

    private void initData() {
        companyList = new ArrayList<>();
        adapter = new QuotedPriceAdapter(this, companyList, insurance);
    }

    private void initUI() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);

        TextView tv_plan_content = (TextView) findViewById(R.id.insurance_plan_content);

        // The plan text is hidden when it is null or empty.
        if (insurance.insKindHuman != null && insurance.insKindHuman.length() > 0) {
            tv_plan_content.setText(insurance.insKindHuman);
        } else {
            tv_plan_content.setVisibility(View.GONE);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        view_progress = findViewById(R.id.progress_view);
        view_empty = (TextView) findViewById(R.id.empty_view);
        view_empty.setText("抱歉，您投保地区暂无支持保险公司");

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        String type;
        TextView tv_type = (TextView) findViewById(R.id.insurance_type);
        switch (insurance.type) {
            case 1:
                type = "投保方案：经济型";
                break;

            case 2:
                type = "投保方案：大众型";
                break;

            case 3:
                type = "投保方案：豪华型";
                break;

            // The default label shares case 4, so any type outside 1 to 3, for example 0 or 5,
            // shows as custom.
            default:
            case 4:
                type = "投保方案：自定义";
                break;
        }
        tv_type.setText(type);

        // The request starts only after the progress, empty and list views are found, because
        // setEmptyView uses them.
        gainCompany();
    }

    /**
     * Passing view_empty shows the message, and passing view_progress shows the spinner. Anything
     * else, such as recyclerView, hides both and shows the list. Only that last branch changes the
     * list's visibility.
     */
    private void setEmptyView(View view) {
        if (view == view_empty) {
            view_empty.setVisibility(View.VISIBLE);
            view_progress.setVisibility(View.GONE);
        } else if (view == view_progress) {
            view_empty.setVisibility(View.GONE);
            view_progress.setVisibility(View.VISIBLE);
        } else {
            view_empty.setVisibility(View.GONE);
            view_progress.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void gainCompany() {
        setEmptyView(view_progress);
        InsCompanyHttpIn in = new InsCompanyHttpIn();
        in.addData("areaNum", insurance.carCity, true);
        in.setActionListener(new HttpIn.ActionListener<InsCompanyHttpOut>() {
            @Override
            public void onSuccess(InsCompanyHttpOut result) {
                // An empty reply is shown as the no-companies message instead of an empty list.
                if (result.companyList.size() > 0) {
                    // Clearing and refilling the shared list, rather than assigning a new one,
                    // keeps the adapter's reference valid before notifyDataSetChanged.
                    companyList.clear();
                    companyList.addAll(result.companyList);
                    adapter.notifyDataSetChanged();
                    setEmptyView(recyclerView);
                } else {
                    view_empty.setText("抱歉，您投保地区暂无支持保险公司");
                    setEmptyView(view_empty);
                }
            }

            @Override
            public void onFailure(String errInfo) {
                // On failure the error text from the request replaces the default message.
                view_empty.setText(errInfo);
                setEmptyView(view_empty);
            }
        });
        HttpClient.post(in);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;

            default:
                break;
        }
    }
}
