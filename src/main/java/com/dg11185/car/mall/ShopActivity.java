/*
 * A paged shop list shown in one of three modes chosen by the VIEW_TYPE extra: search results, a
 * classified listing with a filter tab bar, or map mode. In map mode ShopData.SHAKE_ITEMS is shown
 * and no load is started. When shopParam.curPage is 0, gainShopData clears the list and starts a
 * new batch; it then advances the page and posts a request whose reply appends to shopList.
 * Pull-to-refresh and a tab dismiss with changes reset to the first page, and a net-error retry
 * repeats the failed page. The scroll listener asks for the next page once the last row is fully
 * visible and scrolling stops. continueLoad stops paging once the server total is reached, and
 * loadSeq lets callbacks drop replies from an older batch.
 */
package com.dg11185.car.mall;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.ShopData;
import com.dg11185.car.db.bean.Shop;
import com.dg11185.car.db.bean.ShopParam;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.mall.ShopListHttpIn;
import com.dg11185.car.net.mall.ShopListHttpOut;
import com.dg11185.car.util.Tools;
import com.dg11185.ui.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class ShopActivity extends BaseSwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        TabLayout.OnDismissListener, Tools.OnNetCheckListener {

    /**
     * These values arrive through the VIEW_TYPE extra; when the extra is absent, initData falls
     * back to 1, VIEW_TYPE_CLASSIFY.
     */
    public static final int VIEW_TYPE_SEARCH = 0;
    public static final int VIEW_TYPE_CLASSIFY = 1;
    public static final int VIEW_TYPE_MAP = 2;

    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView view_empty;
    private View view_progress;

    private List<Shop> shopList;
    private ShopParam shopParam;
    private TabLayout.TabParam[] tabParams;
    private ShopAdapter shopAdapter;
    private int viewType;
    /**
     * Gates the scroll-triggered page loads; it is set only outside map mode and is cleared once
     * every shop has arrived.
     */
    private boolean continueLoad;
    // Load batch, incremented on every fresh load from the first page
    private int loadSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initUI();
        combine();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_shop;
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

    private void initData() {
        tabParams = new TabLayout.TabParam[3];
        tabParams[0] = new TabLayout.TabParam(0, 2, "全部");
        tabParams[1] = new TabLayout.TabParam(1, 2, "全市");
        tabParams[2] = new TabLayout.TabParam(2, 2, "离我最近");

        shopParam = new ShopParam(true);
        viewType = getIntent().getIntExtra("VIEW_TYPE", 1);
        shopParam.shopName = getIntent().getStringExtra("SHOP_NAME");
        shopParam.industryId = getIntent().getIntExtra("INDUSTRY_ID", 0);
        // Map mode shows the shared ShopData.SHAKE_ITEMS list as is; it gets no scroll listener
        // and its refresh is disabled, so no paging happens.
        if (viewType == VIEW_TYPE_MAP) {
            shopList = ShopData.SHAKE_ITEMS;
        } else {
            shopList = new ArrayList<>();
            continueLoad = true;
        }
        shopAdapter = new ShopAdapter(this, shopList);
    }

    private void initUI() {
        TextView tv_title = ((TextView) findViewById(R.id.title_bar_title));
        // The classified view, or any view without a shop name, shows the generic title; otherwise
        // the searched keyword becomes the title.
        if (viewType == VIEW_TYPE_CLASSIFY || shopParam.shopName == null) {
            tv_title.setText(R.string.activity_shop);
        } else {
            tv_title.setText(shopParam.shopName);
        }
        TabLayout tabLayout = ((TabLayout) findViewById(R.id.group_tab));
        tabLayout.initView(this, tabParams, shopParam, true);
        tabLayout.setOnDismissListener(this);

        // Only the classified listing shows the filter tabs.
        if (viewType != VIEW_TYPE_CLASSIFY) {
            tabLayout.setVisibility(View.GONE);
        }

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.user_icon_5, R.color.user_icon_2,
                R.color.user_icon_7);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting curPage to 0 makes gainShopData clear the list and start a fresh batch
                // from page 1.
                shopParam.curPage = 0;
                continueLoad = true;
                gainShopData();
            }
        });
        view_empty = ((TextView) findViewById(R.id.empty_view));
        view_progress = findViewById(R.id.progress_view);
        RecyclerView rv_list = (RecyclerView) findViewById(R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        rv_list.setLayoutManager(linearLayoutManager);
        rv_list.setAdapter(shopAdapter);

        // Only search and classified views load from the network, and their first page is
        // requested here.
        if (viewType != VIEW_TYPE_MAP) {    // 分类页、搜索结果页
            rv_list.addOnScrollListener(scrollListener);
            gainShopData();
        } else {    // 地图页
            swipeRefreshLayout.setEnabled(false);
        }
    }

    private void combine() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
    }

    @Override
    public void dismiss(boolean isNeedUpdate) {
        if (isNeedUpdate) {
            shopParam.curPage = 0;
            continueLoad = true;
            gainShopData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Shows progress, prepares the next page and posts the shop list request built from shopParam.
     */
    private void gainShopData() {
        view_progress.setVisibility(View.VISIBLE);
        view_empty.setVisibility(View.GONE);

        // A first-page load bumps loadSeq, so replies still in flight from the previous batch are
        // ignored. It also clears the list and notifies at once, so the RecyclerView never binds
        // positions that no longer exist.
        if (shopParam.curPage == 0) {
            ++loadSeq;
            shopList.clear();
            shopAdapter.notifyDataSetChanged();
        }
        // The page is advanced before the request, so pages sent are 1-based: a refresh from 0
        // sends 1, and the next scroll load sends 2.
        shopParam.curPage++;
        // Captured per request so the callbacks can tell whether a newer batch has started since.
        final int seq = loadSeq;
        ShopListHttpIn in = new ShopListHttpIn();
        // kw is sent when a name exists and either this is a search or an industry id is set. For
        // example, a search for a name sends kw, while a classified view with a name and
        // industryId 0 does not.
        if (shopParam.shopName != null && (viewType == VIEW_TYPE_SEARCH || shopParam.industryId != 0)) {
            in.addData("kw", shopParam.shopName, true);
        }

        in.addData("lng", shopParam.lng, true);
        in.addData("lat", shopParam.lat, true);
        in.addData("orderField", shopParam.orderColumn, true);
        in.addData("orderType", shopParam.orderType, true);

        // industryId is sent only when no name is given; with both a name and an id, kw is sent
        // instead of industryId.
        if (shopParam.shopName == null && shopParam.industryId != 0) {
            in.addData("industryId", shopParam.industryId, true);
        }
        in.addData("areaNum", shopParam.city.area, true);
        in.addData("page.curPage", shopParam.curPage, true);

        in.setActionListener(new HttpIn.ActionListener<ShopListHttpOut>() {
            @Override
            public void onSuccess(ShopListHttpOut result) {
                // A reply from an older batch is dropped entirely, so it can neither append stale
                // shops nor hide the current progress view.
                if (seq != loadSeq) return;
                swipeRefreshLayout.setRefreshing(false);
                view_progress.setVisibility(View.GONE);

                shopList.addAll(result.list);
                // Paging stops when the accumulated count equals the server total. For example,
                // with total 25 and pages of 10, 10 and 5, continueLoad turns false after the
                // third reply.
                if (result.total == shopList.size()) {
                    continueLoad = false;
                }
                shopAdapter.notifyDataSetChanged();

                // The empty hint appears only when no shop at all has been loaded.
                if (shopList.size() == 0) {
                    Tools.setResultIcon(view_empty, R.drawable.ic_empty_mall, "暂无该类商家");
                }
            }

            @Override
            public void onFailure(String errInfo) {
                if (seq != loadSeq) return;
                swipeRefreshLayout.setRefreshing(false);
                view_progress.setVisibility(View.GONE);
                // Rolls the page back so the next attempt, by retry or scroll, requests the same
                // page again.
                shopParam.curPage--;
                // Network status is shown only on an empty list, with this activity as the
                // listener whose onNetError retries.
                if (shopList.size() == 0) {
                    Tools.checkNetStatus(ShopActivity.this, errInfo, view_empty, ShopActivity.this);
                }
            }
        });
        HttpClient.post(in);
    }

    @Override
    public void onNetError() {
        gainShopData();
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        boolean isLastRow = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Loads only when scrolling has stopped on the last row, then resets isLastRow so that
            // same stop cannot trigger a second load.
            if (continueLoad && isLastRow && newState == RecyclerView.SCROLL_STATE_IDLE) {
                gainShopData();
                isLastRow = false;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                int mItemCount = mLayoutManager.getItemCount();
                int mLastCompletely = mLayoutManager.findLastCompletelyVisibleItemPosition();

                // The last row counts only when fully visible; for example, with 10 items the last
                // completely visible position must be 9.
                if (mItemCount == mLastCompletely + 1) {
                    isLastRow = true;
                } else {
                    isLastRow = false;
                }
            } else {
                isLastRow = false;
            }
        }
    };
}
