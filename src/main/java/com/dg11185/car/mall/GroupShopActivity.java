/*
 * Shows a paged list of the shops where one group-buy product or one coupon can be used, with a
 * header row giving the total shop count. gainNetData builds the request for the next page. Its
 * callback either replaces the list (page 1) or appends to it, swaps the progress and no-data
 * views, and decides whether more pages remain. Pull-to-refresh restarts paging at page 1, and the
 * scroll listener requests the next page once the list comes to rest at its end. These paths share
 * curPage, continueLoad, loading and requestSeq, and requestSeq lets each callback drop the result
 * of any request that is no longer the latest.
 */
package com.dg11185.car.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.CityData;
import com.dg11185.car.data.UserData;
import com.dg11185.car.db.bean.Shop;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.mall.GroupShopHttpIn;
import com.dg11185.car.net.mall.GroupShopHttpOut;
import com.dg11185.car.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Class 分店页面
 */
public class GroupShopActivity extends BaseSwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private int groupId; // 抢购ID
    private int favorId; // 优惠券ID
    /**
     * Incremented before each request is sent and decremented when the latest request fails, so a
     * retry asks for the same page again.
     */
    private int curPage; // 当前已请求的页数
    private boolean continueLoad; // 是否继续加载
    private boolean loading; // 是否有请求正在进行
    private int requestSeq; // 最新请求的序号，旧请求的回调将被忽略

    /**
     * After the first page loads, this is the very list handed to the adapter by resetData, so
     * later addAll calls reach the adapter without another reset.
     */
    private List<Shop> dataList; // 门店列表数据

    private View view_progress; // 正在加载进度条
    private View view_empty; // 暂无数据界面
    private TextView tv_top;

    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private GroupShopAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_bar_title)).setText("其他分店");
        // Order matters: initData creates the list and adapter that combine attaches, and initUI
        // looks up the views that combine and gainNetData use.
        initData();
        initUI();
        combine();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_list;
    }

    // 初始化数据
    private void initData() {
        curPage = 0;
        continueLoad = true;
        // When FAVOR_ID is above 0 the coupon query is used and GROUP_ID is not sent; both extras
        // default to 0 when absent.
        groupId = getIntent().getIntExtra("GROUP_ID", 0);
        favorId = getIntent().getIntExtra("FAVOR_ID", 0);
        dataList = new ArrayList<>();
        adapter = new GroupShopAdapter(this, dataList);
    }

    private void initUI() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        view_progress = findViewById(R.id.progress_view);
        view_empty = findViewById(R.id.empty_view);
        listView = (ListView) findViewById(R.id.list);
        // 增加一个头布局显示全部分店数量
        tv_top = new TextView(this);
        tv_top.setPadding(dp2px(16), dp2px(10), dp2px(16), dp2px(10));
        tv_top.setGravity(Gravity.CENTER_VERTICAL);
        tv_top.setTextColor(getResources().getColor(R.color.secondary_text_dark));
        tv_top.setBackgroundColor(getResources().getColor(R.color.background_app));
        // Added as non-selectable, so taps on it are not passed to onItemClick, but it still
        // shifts every shop's position by one, which onItemClick undoes.
        listView.addHeaderView(tv_top, null, false);
    }

    private void combine() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary,
                R.color.user_icon_5, R.color.user_icon_2, R.color.user_icon_7);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting at 0 makes the next request page 1, whose result replaces the list
                // instead of appending, and re-enables paging that an earlier complete load may
                // have stopped.
                curPage = 0;
                continueLoad = true;
                gainNetData();
            }
        });
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(this);
        gainNetData();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 10dp at density 2.75 is 27.5,
     * plus 0.5 gives 28.0, so 28 pixels.
     */
    private int dp2px(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    // 监听ListView滑动
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // Set by onScroll once the last row is visible and cleared only after a load starts, so
        // one scroll that ends at the bottom triggers at most one page request.
        boolean isLastRow = false;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 判断是否滚动到底部
            if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                isLastRow = true;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loading waits until scrolling stops; the loading flag blocks a second page request
            // while one is in flight, and continueLoad stops requests once every shop is listed.
            if (continueLoad && !loading && isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                gainNetData();
                isLastRow = false;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
        }
    }

    // 获取网络数据
    private void gainNetData() {
        // 显示正在加载进度条
        View view = listView.getEmptyView();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        listView.setEmptyView(view_progress);
        // 开始取数据
        GroupShopHttpIn in = new GroupShopHttpIn();
        if (favorId > 0) {
            in.setMethodName("merchant/getByPreferentialId.do");
            in.addData("preferentialId", favorId, true);
        } else {
            in.addData("productId", groupId, true);
        }
        // Pre-increment sends the next page number; onFailure undoes it.
        in.addData("page.curPage", ++curPage, true);
        loading = true;
        // Captured per request and compared in both callbacks, so a response that arrives after a
        // refresh or a newer page request is ignored.
        final int seq = ++requestSeq;
        in.addData("lng", CityData.getInstance().lng, true);
        in.addData("lat", CityData.getInstance().lat, true);
        if (UserData.isEnable()) {
            in.addData("userId", UserData.getInstance().id, true);
        }
        in.setActionListener(new HttpIn.ActionListener<GroupShopHttpOut>() {
            @Override
            public void onSuccess(GroupShopHttpOut result) {
                if (seq != requestSeq) {
                    return;
                }
                loading = false;
                // Hides the progress view before the no-data view becomes the empty view; the list
                // shows that view only while it has no rows.
                listView.getEmptyView().setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                listView.setEmptyView(view_empty);
                if (result.list.size() > 0) {
                    // Page 1 replaces the whole list and sets the header text from result.total;
                    // later pages append to that same list object.
                    if (curPage == 1) {
                        dataList = result.list;
                        adapter.resetData(dataList);
                        tv_top.setText(String.format("%d店通用", result.total));
                    } else {
                        dataList.addAll(result.list);
                        adapter.notifyDataSetChanged();
                    }
                    // 判断列表数据是否已完全展示
                    if (dataList.size() >= result.total) {
                        continueLoad = false;
                    }
                } else {
                    // 没有数据返回，刷新列表（这样就能显示暂无数据了）
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String errInfo) {
                if (seq != requestSeq) {
                    return;
                }
                loading = false;
                listView.getEmptyView().setVisibility(View.GONE);
                listView.setEmptyView(view_empty);
                swipeRefreshLayout.setRefreshing(false);
                // Rolls back the page counter that was incremented when this request was sent.
                curPage--;
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ShopDetailActivity.class);
        // position counts the header row, so position 1 maps to dataList index 0.
        intent.putExtra("SHOP_ID", dataList.get(position - listView.getHeaderViewsCount()).id);
        startActivity(intent);
    }
}
