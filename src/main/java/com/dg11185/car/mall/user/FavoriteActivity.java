/*
 * Lists the user's favorites page by page in a RecyclerView, through GroupRvAdapter over
 * groupList. A curPage of 0 triggers a fresh load: the list is cleared and loadSeq is bumped so
 * late replies are ignored. Each request raises the page number first. Reaching the last row at
 * scroll idle loads the next page until the server total is reached, and a failure rolls the page
 * back. When a result for REQUEST_CODE_CANCEL arrives with RESULT_OK, the adapter's update() runs,
 * and a true return shows the empty-favorites icon.
 */
package com.dg11185.car.mall.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.UserData;
import com.dg11185.car.db.bean.Group;
import com.dg11185.car.mall.GroupRvAdapter;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.mall.FavoriteListHttpIn;
import com.dg11185.car.net.mall.FavoriteListHttpOut;
import com.dg11185.car.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏夹
 */
public class FavoriteActivity extends BaseSwipeBackActivity implements View.OnClickListener, Tools.OnNetCheckListener {

    /**
     * Request code matched in onActivityResult; a result is only processed when the screen was
     * started with this value.
     */
    public static final int REQUEST_CODE_CANCEL = 1;

    /**
     * Number of the last page requested; 0 means the next gainFavoriteData call clears the list
     * and starts a new batch.
     */
    private int curPage;

    private View view_progress;
    private TextView view_empty;
    private SwipeRefreshLayout swipeRefreshLayout;

    private List<Group> groupList;
    private GroupRvAdapter groupAdapter;
    /**
     * Cleared once groupList reaches the server's total; scroll-triggered loading runs only while
     * it is set.
     */
    private boolean continueLoad;
    // Load batch, incremented on every fresh load from the first page
    private int loadSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = (TextView) findViewById(R.id.title_bar_title);
        title.setText(R.string.activity_favorite);
        initData();
        initUI();
        combine();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_recycle_view;
    }

    private void initData() {
        groupList = new ArrayList<>();
        groupAdapter = new GroupRvAdapter(this, groupList, null, false);
        continueLoad = true;
        curPage = 0;
    }

    private void initUI() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.user_icon_7, R.color.user_icon_5, R.color.user_icon_4);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Back to page 0, so gainFavoriteData clears the list and requests page 1 again.
                curPage = 0;
                continueLoad = true;
                gainFavoriteData();
            }
        });
        view_empty = (TextView) findViewById(R.id.empty_view);
        view_progress = findViewById(R.id.progress_view);
        RecyclerView rv_list = (RecyclerView) findViewById(R.id.recycler_view);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.setAdapter(groupAdapter);
        rv_list.addOnScrollListener(scrollListener);
        findViewById(R.id.title_bar_return).setOnClickListener(this);
    }

    /**
     * Starts the first load; onNetError reuses it as the retry.
     */
    private void combine() {
        gainFavoriteData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
        }
    }

    private void gainFavoriteData() {
        // Fresh load: old rows are removed immediately, and the batch number changes so pending
        // replies are discarded.
        if (curPage == 0) {
            ++loadSeq;
            groupList.clear();
            groupAdapter.notifyDataSetChanged();
        }
        view_progress.setVisibility(View.VISIBLE);
        view_empty.setVisibility(View.GONE);

        // Snapshot of the batch; both callbacks compare it with loadSeq and return early if a
        // refresh has started since.
        final int seq = loadSeq;
        FavoriteListHttpIn in = new FavoriteListHttpIn();
        in.addData("userId", UserData.getInstance().id, true);
        // The pre-increment sends the next page and records it as current, so a fresh load sends
        // page 1.
        in.addData("page.curPage", ++curPage, true);
        in.setActionListener(new HttpIn.ActionListener<FavoriteListHttpOut>() {
            @Override
            public void onSuccess(FavoriteListHttpOut result) {
                if (seq != loadSeq) return;
                swipeRefreshLayout.setRefreshing(false);
                view_progress.setVisibility(View.GONE);
                groupList.addAll(result.list);
                // Total is compared with the accumulated size; once every favorite has been
                // appended, scrolling stops requesting more.
                if (result.total == groupList.size()) {
                    continueLoad = false;
                }
                groupAdapter.notifyDataSetChanged();
                // Empty even after the first page, so the empty view shows its icon and message.
                if (groupList.size() == 0) {
                    Tools.setResultIcon(view_empty, R.drawable.ic_empty_favor, "您的收藏夹好空哦！");
                }
            }

            @Override
            public void onFailure(String errInfo) {
                if (seq != loadSeq) return;
                view_progress.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // Rolls back the pre-increment so the next attempt requests the same page; after a
                // failed first page this returns curPage to 0.
                curPage--;
                if (groupList.size() == 0)
                    Tools.checkNetStatus(FavoriteActivity.this, errInfo, view_empty, FavoriteActivity.this);
            }
        });
        HttpClient.post(in);
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Set by onScrolled when the last row is fully shown, so the idle state below loads the next page.
        boolean isLastRow = false;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The unchecked cast relies on initUI installing a LinearLayoutManager on this
            // RecyclerView.
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // For example, with 8 items this becomes true only when position 7 is fully visible.
            isLastRow = manager.getItemCount() == manager.findLastCompletelyVisibleItemPosition() + 1;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (continueLoad) {
                // Waiting for SCROLL_STATE_IDLE and then clearing the flag means one stop at the
                // bottom sends a single request.
                if (isLastRow && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    gainFavoriteData();
                    isLastRow = false;
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CODE_CANCEL:
                // A true return from update() is treated as the list now being empty, so the
                // empty-state icon and message are shown.
                if (groupAdapter.update()) {
                    Tools.setResultIcon(view_empty, R.drawable.ic_empty_favor, "您的收藏夹好空哦！");
                }
                break;
        }
    }

    @Override
    public void onNetError() {
        // Retry after a network check. curPage is already 0 after a failed first page, so this
        // restarts with a fresh load.
        combine();
    }
}
