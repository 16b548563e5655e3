/*
 * Lists the user's quoted cars, loading them page by page from the server into InsCarAdapter. The
 * first load runs from initUI. More loads run on pull-to-refresh, on reaching the end of the list
 * while pages remain, and on a network retry. gainQuotedCarData handles the page counter and
 * clearing, and gainCarData sends the request for whatever curPage holds. A load sequence number
 * lets the callbacks ignore replies from a load that has since restarted.
 */
package com.dg11185.car.mall.user;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.UserData;
import com.dg11185.car.db.bean.InsCar;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.car.QuotedCarHttpIn;
import com.dg11185.car.net.car.QuotedCarHttpOut;
import com.dg11185.car.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class QuotedCarActivity extends BaseSwipeBackActivity implements View.OnClickListener, Tools.OnNetCheckListener {

    /**
     * Turns false when the server's total matches the number of cars held; a refresh turns it back
     * on.
     */
    private boolean continueLoad;
    private View view_progress;
    private TextView view_empty;
    private SwipeRefreshLayout swipeRefreshLayout;
    private InsCarAdapter adapter;
    private List<InsCar> carList;
    /**
     * Number of the last page requested; 0 tells the next load to start over.
     */
    private int curPage = 0;
    // Load batch, incremented each time loading restarts from the first page
    private int loadSeq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.activity_quoted_car);
        initData();
        initUI();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_recycle_view;
    }

    private void initData() {
        carList = new ArrayList<>();
        adapter = new InsCarAdapter(this, carList);
        continueLoad = true;
    }

    private void initUI() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(scrollListener);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Elevation is given in pixels, so 4 dp is converted for the screen density.
            // setElevation exists only from Lollipop on, hence the version check.
            findViewById(R.id.title_bar).setElevation(Tools.dp2px(this, 4));  // title bar shadow
        }

        view_progress = findViewById(R.id.progress_view);
        view_empty = (TextView) findViewById(R.id.empty_view);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.user_icon_7, R.color.user_icon_5, R.color.user_icon_4);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                curPage = 0;
                continueLoad = true;
                gainQuotedCarData();
            }
        });
        swipeRefreshLayout.setVisibility(View.VISIBLE);

        recyclerView.setAdapter(adapter);
        // The adapter is attached before the first load, so clearing and filling the list notifies
        // a bound view.
        gainQuotedCarData();

        findViewById(R.id.title_bar_return).setOnClickListener(this);
    }

    /**
     * With curPage at 0 a new batch begins. loadSeq is bumped so replies to earlier requests are
     * discarded, and the old cars are cleared before page 1 is requested.
     */
    private void gainQuotedCarData() {
        if (curPage == 0) {
            ++loadSeq;
            carList.clear();
            adapter.notifyDataSetChanged();
        }
        curPage++;
        // Page bookkeeping is done first; gainCarData only reads curPage.
        gainCarData();
    }

    /**
     * Sends the request for curPage as it stands, so it must follow the increment in
     * gainQuotedCarData; called on its own it would fetch the same page again.
     */
    private void gainCarData() {
        view_progress.setVisibility(View.VISIBLE);
        view_empty.setVisibility(View.GONE);

        // Captured per request. A pull to refresh during a pending page load raises loadSeq, and
        // the old reply then returns early without touching the list.
        final int seq = loadSeq;
        QuotedCarHttpIn in = new QuotedCarHttpIn();
        in.addData("userId", UserData.getInstance().id, true);
        in.addData("page.curPage", curPage, true);
        in.setActionListener(new HttpIn.ActionListener<QuotedCarHttpOut>() {
            @Override
            public void onSuccess(QuotedCarHttpOut result) {
                if (seq != loadSeq) return;
                swipeRefreshLayout.setRefreshing(false);
                view_progress.setVisibility(View.GONE);
                carList.addAll(result.list);
                // Example: with a total of 12 and pages of 10, the list holds 10 after page 1 and
                // loading continues; after page 2 it holds 12 and loading stops.
                if (result.total == carList.size()) {
                    continueLoad = false;
                }
                adapter.notifyDataSetChanged();

                if(carList.size() == 0){
                    Tools.setResultIcon(view_empty, R.drawable.ic_empty_search, "您还没有询过价哦！");
                }
            }

            @Override
            public void onFailure(String errInfo) {
                if (seq != loadSeq) return;
                swipeRefreshLayout.setRefreshing(false);
                view_progress.setVisibility(View.GONE);
                // Rolls the page back so the next load requests the failed page again; with an
                // empty list this returns curPage to 0.
                curPage--;
                if (carList.size() == 0) {
                    // This activity is also the listener, so onNetError restarts loading through
                    // gainQuotedCarData.
                    Tools.checkNetStatus(QuotedCarActivity.this, errInfo, view_empty, QuotedCarActivity.this);
                }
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
        }
    }

    @Override
    public void onNetError() {
        gainQuotedCarData();
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        boolean isLastRow = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Fires one page load per stop at the end. Clearing isLastRow means later idle events
            // need a fresh scroll to the end first.
            if (continueLoad && isLastRow && newState == RecyclerView.SCROLL_STATE_IDLE) {
                gainQuotedCarData();
                isLastRow = false;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int mItemCount = mLayoutManager.getItemCount();
                int mLastCompletely = mLayoutManager.findLastCompletelyVisibleItemPosition();
                // True only when the last item is fully on screen, for example position 9 of a
                // ten-item list.
                isLastRow = mItemCount == (mLastCompletely + 1);
            } else {
                isLastRow = false;
            }
        }
    };

}
