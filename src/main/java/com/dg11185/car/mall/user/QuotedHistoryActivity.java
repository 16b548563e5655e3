/*
 * Shows the saved insurance quotes for one car. The activity reads an InsCar from the intent and
 * finishes with a toast if it is missing. Otherwise it titles the screen with the licence plate
 * and posts a quoted-price request built from the car's fields. On success the returned plans fill
 * the RecyclerView through a PlanAdapter; on failure the error text goes into the empty view.
 * setEmptyView switches between the progress view, the empty view and the list.
 */
package com.dg11185.car.mall.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.UserData;
import com.dg11185.car.db.bean.InsCar;
import com.dg11185.car.db.bean.Plan;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.car.InsQuotedPriceHttpIn;
import com.dg11185.car.net.car.InsQuotedPriceHttpOut;
import com.dg11185.car.util.Tools;

import java.util.List;

public class QuotedHistoryActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    private InsCar insCar;
    private RecyclerView recyclerView;
    private TextView view_empty;
    private View view_progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getParcelableExtra returns null when the extra is absent, and only the else branch below
        // touches insCar, so every later method can treat it as non-null.
        insCar = getIntent().getParcelableExtra("INSURANCE_CAR");
        if(insCar == null) {
            Tools.showToast("数据错误");
            finish();
        } else {
            TextView title = (TextView) findViewById(R.id.title_bar_title);
            title.setText(insCar.license);
            initData();
            // initUI looks up the view fields before it calls gainPlanData, so the request's
            // callbacks can rely on view_empty and recyclerView being set.
            initUI();
            combine();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_quoted_history;
    }

    private void initData() {
    }

    private void initUI() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        view_empty = (TextView) findViewById(R.id.empty_view);
        view_progress = findViewById(R.id.progress_view);

        gainPlanData();
    }

    private void combine() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
    }

    private void initRecyclerView(List<Plan> planList) {
        PlanAdapter adapter = new PlanAdapter(this, insCar, planList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void gainPlanData() {
        InsQuotedPriceHttpIn in = new InsQuotedPriceHttpIn();
        // The request parameters come from the InsCar passed in, except userId, which is read from
        // the UserData singleton.
        in.addData("userId", UserData.getInstance().id, true);
        in.addData("areaNum", insCar.areaNum, true);
        in.addData("carNumber", insCar.license, true);
        in.addData("engineNo", insCar.engineCode, true);
        in.addData("frameNo", insCar.frameCode, true);
        in.addData("carBrand", insCar.carType, true);
        in.addData("regDate", insCar.regDate, true);

        in.setActionListener(new HttpIn.ActionListener<InsQuotedPriceHttpOut>() {
            @Override
            public void onSuccess(InsQuotedPriceHttpOut result) {
                // The adapter and layout manager are attached only here, so the list has no
                // adapter until a response arrives.
                initRecyclerView(result.planList);
                setEmptyView(null);
            }
            @Override
            public void onFailure(String errInfo) {
                view_empty.setText(errInfo);
                setEmptyView(view_empty);
            }
        });
        HttpClient.post(in);
    }

    /**
     * Compares by reference: view_progress or view_empty select their branch, and null or any
     * other view hides both and shows the list. Only the last branch touches recyclerView, so the
     * first two leave its visibility as it was.
     */
    public void setEmptyView(View view) {
        if(view == view_progress) {
            view_empty.setVisibility(View.GONE);
            view_progress.setVisibility(View.VISIBLE);
        } else if(view == view_empty){
            view_empty.setVisibility(View.VISIBLE);
            view_progress.setVisibility(View.GONE);
        } else {
            view_empty.setVisibility(View.GONE);
            view_progress.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The back button in the title bar is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
        }
    }
}
