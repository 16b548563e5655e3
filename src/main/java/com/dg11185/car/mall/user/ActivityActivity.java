/*
 * Shows the user's activities in a paged RecyclerView, appending each fetched page to hotList,
 * which HotAdapter renders. A fresh load happens whenever curPage is 0: the list is cleared and
 * loadSeq is bumped, so replies from older requests are dropped. That happens at creation, on
 * pull-to-refresh, and on a retry after a failed first page. More pages are requested when
 * scrolling stops with the last row fully visible, until the list size equals the server's total.
 * A failed request rolls the page counter back, so the same page is asked for again.
 */
package com.dg11185.car.mall.user;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.UserData;
import com.dg11185.car.db.bean.Hot;
import com.dg11185.car.hot.HotAdapter;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.hot.ActivityHttpIn;
import com.dg11185.car.net.hot.ActivityHttpOut;
import com.dg11185.car.util.Logger;
import com.dg11185.car.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动
 */
public class ActivityActivity extends BaseSwipeBackActivity implements View.OnClickListener, Tools.OnNetCheckListener {

    /**
     * Number of the last page requested. A value of 0 means nothing is loaded, which makes the
     * next gainHotData call clear the list and start a new batch.
     */
    private int curPage = 0;

    private View view_progress;
    private TextView view_empty;
    private SwipeRefreshLayout swipeRefreshLayout;

    private List<Hot> hotList;
    private HotAdapter adapter;
    /**
     * Cleared once the list holds as many entries as the server's reported total; only while it is
     * set can a scroll stop trigger another load.
     */
    private boolean continueLoad;
    // Load batch, incremented on every fresh load from the first page
    private int loadSeq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv_title = (TextView) findViewById(R.id.title_bar_title);
        tv_title.setText(R.string.activity_activity);
        initData();
        initUI();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_activity;
    }

    private void initData() {
        hotList = new ArrayList<>();
        adapter = new HotAdapter(this, Hot.ACTIVITY, hotList, true);
        continueLoad = true;
    }

    private void initUI() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setBackgroundResource(R.color.background_light);

        view_progress = findViewById(R.id.progress_view);
        view_empty = (TextView) findViewById(R.id.empty_view);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.user_icon_7, R.color.user_icon_5, R.color.user_icon_4);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 0 makes gainHotData clear the list, start a new batch and
                // request page 1 again.
                curPage = 0;
                continueLoad = true;
                gainHotData();
            }
        });

        recyclerView.setAdapter(adapter);
        gainHotData();
        findViewById(R.id.title_bar_return).setOnClickListener(this);
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Recomputed on every scroll callback; true only when the adapter's final item is
        // completely on screen.
        boolean isLastRow = false;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int mItemCount = mLayoutManager.getItemCount();
                int mLastCompletely = mLayoutManager.findLastCompletelyVisibleItemPosition();
                // For example, with 10 items this is true only when position 9 is the last
                // completely visible one.
                isLastRow = (mItemCount == (mLastCompletely + 1));
            } else {
                isLastRow = false;
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (continueLoad) {
                // Loading waits for the idle state and then clears the flag, so one scroll stop at
                // the bottom sends one request rather than one per scroll callback.
                if (isLastRow && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    gainHotData();
                    isLastRow = false;
                }
            }
        }
    };

    private void gainHotData() {
        // Page 0 marks a fresh load: the old rows are dropped at once and loadSeq is bumped so
        // replies already in flight are discarded.
        if (curPage == 0) {
            ++loadSeq;
            hotList.clear();
            adapter.notifyDataSetChanged();
        }
        // Incremented before the request, so gainActivityData sends the page being asked for; a
        // fresh load sends page 1.
        curPage++;
        gainActivityData();
    }

    private void gainActivityData() {
        view_empty.setVisibility(View.GONE);
        view_progress.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);

        // Captures the batch number; if a refresh bumps loadSeq while this request is pending, its
        // callbacks return without touching the list.
        final int seq = loadSeq;
        ActivityHttpIn in = new ActivityHttpIn();
        in.addData("userId", UserData.getInstance().id, true);
        in.addData("page.curPage", curPage, true);
        in.setActionListener(new HttpIn.ActionListener<ActivityHttpOut>() {
            @Override
            public void onSuccess(ActivityHttpOut result) {
                if (seq != loadSeq) return;
                swipeRefreshLayout.setRefreshing(false);
                view_progress.setVisibility(View.GONE);
                Logger.e("hotlist1 " + hotList.size());
                hotList.addAll(result.list);
                // Compares the server total with the accumulated size, not the size of this page.
                // For example, with a total of 25, loading stops once appended pages bring the
                // list to 25 entries.
                if (result.total == hotList.size()) {
                    continueLoad = false;
                }
                Logger.e("hotlist2 " + hotList.size());
                adapter.notifyDataSetChanged();
                // Reached when even the first page came back empty; the empty view shows an icon
                // and message instead.
                if (hotList.size() == 0) {
                    Tools.setResultIcon(view_empty, R.drawable.ic_empty_activity, "您还没有参加活动哦！");
                }
            }

            @Override
            public void onFailure(String errInfo) {
                if (seq != loadSeq) return;
                swipeRefreshLayout.setRefreshing(false);
                view_progress.setVisibility(View.GONE);
                // Undoes the increment made in gainHotData so the next attempt asks for the same
                // page. After a failed first page, curPage is back at 0, so a retry starts fresh.
                curPage--;
                // This activity is passed as the OnNetCheckListener; its onNetError callback then
                // retries the load.
                if (hotList.size() == 0)
                    Tools.checkNetStatus(ActivityActivity.this, errInfo, view_empty, ActivityActivity.this);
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
        // Retry entry point. After a failed first page curPage is 0 again, so this performs a
        // fresh load of page 1.
        gainHotData();
    }
}
