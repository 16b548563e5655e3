/*
 * Shows wiki articles grouped by category, with a tab per category and a paged article list below.
 * Startup fetches the categories; adding the first tab selects it, and every tab change or
 * pull-to-refresh goes through reload, which resets paging and fetches page 1. Scrolling until the
 * last row is fully visible and letting the list settle fetches the next page, until the loaded
 * count reaches the server's total. Each request captures the category and loadSeq at send time,
 * and replies that no longer match are dropped, so late answers from an old tab or an earlier
 * reload never mix into the list. onNetError retries whichever stage failed.
 */
package com.dg11185.car.home.wiki;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.db.bean.Wiki;
import com.dg11185.car.db.bean.WikiCategory;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.car.WikiCategoryHttpIn;
import com.dg11185.car.net.car.WikiCategoryHttpOut;
import com.dg11185.car.net.car.WikiListHttpIn;
import com.dg11185.car.net.car.WikiListHttpOut;
import com.dg11185.car.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 汽车百科：分类标签，下面是所选分类的文章列表（下拉刷新，滑到底部加载下一页）
 */
public class WikiCategoryActivity extends BaseSwipeBackActivity implements View.OnClickListener, Tools.OnNetCheckListener {
    private TabLayout tabLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View view_progress;
    private TextView view_empty;

    /**
     * Set once the category request succeeds; the tab listener indexes it by tab position, so tabs
     * and entries share the same order.
     */
    private List<WikiCategory> categoryList;
    /**
     * Shared with WikiAdapter by reference; it is changed in place here and each change is
     * followed by notifyDataSetChanged.
     */
    private List<Wiki> dataList = new ArrayList<>();
    private WikiAdapter adapter;
    private WikiCategory category;// 当前分类，分类未取到时为 null
    /**
     * Incremented when a page request is sent and decremented if it fails, so after a success it
     * equals the number of pages received in this batch.
     */
    private int curPage = 0;// 已加载的页数
    /**
     * Turned off once the list holds as many items as the server's total; reload turns it on
     * again.
     */
    private boolean continueLoad = true;
    private int loadSeq;// 加载批次（每次从第一页重新加载时递增）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.activity_wiki);
        findViewById(R.id.title_bar_return).setOnClickListener(this);

        tabLayout = (TabLayout) findViewById(R.id.wiki_tabs);
        view_progress = findViewById(R.id.progress_view);
        view_empty = (TextView) findViewById(R.id.empty_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.user_icon_7, R.color.user_icon_5, R.color.user_icon_4);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Before any category is selected there is nothing to refresh, so the spinner is
                // stopped at once.
                if (category == null) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                reload();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WikiAdapter(this, dataList);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Reselecting the current tab does nothing; only a change of selection reloads.
                category = categoryList.get(tab.getPosition());
                reload();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        gainCategoryData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wiki_category;
    }

    private void gainCategoryData() {
        view_empty.setVisibility(View.GONE);
        view_progress.setVisibility(View.VISIBLE);
        WikiCategoryHttpIn in = new WikiCategoryHttpIn();
        in.setActionListener(new HttpIn.ActionListener<WikiCategoryHttpOut>() {
            @Override
            public void onSuccess(WikiCategoryHttpOut result) {
                view_progress.setVisibility(View.GONE);
                categoryList = result.arrayList;
                // 添加第一个标签时即选中它，由选中事件加载文章
                for (WikiCategory item : categoryList) {
                    tabLayout.addTab(tabLayout.newTab().setText(item.names));
                }
                // With no categories no tab is added, so no article load starts and only this hint
                // is shown.
                if (categoryList.size() == 0) {
                    Tools.setResultIcon(view_empty, R.drawable.ic_empty, "暂无百科分类");
                }
            }

            @Override
            public void onFailure(String errInfo) {
                view_progress.setVisibility(View.GONE);
                // The activity is passed as the OnNetCheckListener, so a retry from the error view
                // comes back through onNetError.
                Tools.checkNetStatus(WikiCategoryActivity.this, errInfo, view_empty, WikiCategoryActivity.this);
            }
        });
        HttpClient.post(in);
    }

    private void reload() {
        // Bumping loadSeq makes replies still on their way for the previous batch fail the check
        // in the callbacks.
        ++loadSeq;
        curPage = 0;
        continueLoad = true;
        // The old category's articles are cleared before the request so they disappear at once.
        dataList.clear();
        adapter.notifyDataSetChanged();
        gainWikiData();
    }

    private void gainWikiData() {
        view_empty.setVisibility(View.GONE);
        view_progress.setVisibility(View.VISIBLE);
        // Snapshot of the category and batch at send time, compared against the current values
        // when the reply arrives.
        final WikiCategory requested = category;
        final int seq = loadSeq;
        WikiListHttpIn in = new WikiListHttpIn();
        // Needs a non-null category; every caller either checks it or runs after a tab has been
        // selected.
        in.addData("categoryId", requested.ids, true);
        // Pages are numbered from 1: the first call after reload sends page 1, the next sends 2.
        in.addData("page.curPage", ++curPage, true);
        in.setActionListener(new HttpIn.ActionListener<WikiListHttpOut>() {
            @Override
            public void onSuccess(WikiListHttpOut result) {
                // 切换了分类或重新加载之前的回复不再显示
                if (requested != category || seq != loadSeq) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                view_progress.setVisibility(View.GONE);
                dataList.addAll(result.list);
                // For example, with a total of 25 and 10 items per page, loading stops after the
                // third page, when 25 >= 25; a total of 0 stops after the first reply.
                if (dataList.size() >= result.total) {
                    continueLoad = false;
                }
                adapter.notifyDataSetChanged();
                if (dataList.size() == 0) {
                    Tools.setResultIcon(view_empty, R.drawable.ic_empty, "该分类暂无文章");
                }
            }

            @Override
            public void onFailure(String errInfo) {
                if (requested != category || seq != loadSeq) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                view_progress.setVisibility(View.GONE);
                // Undoes the increment made when sending, so the next attempt asks for the same
                // page again.
                curPage--;
                // With nothing shown yet, the full-screen error view with its retry is used;
                // otherwise a toast keeps the loaded articles visible.
                if (dataList.size() == 0) {
                    Tools.checkNetStatus(WikiCategoryActivity.this, errInfo, view_empty, WikiCategoryActivity.this);
                } else {
                    Tools.showToast(errInfo);
                }
            }
        });
        HttpClient.post(in);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Recomputed on every scroll and read when scrolling stops, so a page loads only when the
        // list settles with its last item fully in view.
        boolean isLastRow = false;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // findLastCompletelyVisibleItemPosition returns -1 when no item is fully visible, so
            // with zero items 0 == -1 + 1 and isLastRow is true.
            isLastRow = manager.getItemCount() == manager.findLastCompletelyVisibleItemPosition() + 1;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (continueLoad && isLastRow && newState == RecyclerView.SCROLL_STATE_IDLE && category != null) {
                gainWikiData();
                // Clearing the flag means another page is requested only after a further scroll
                // reaches the end.
                isLastRow = false;
            }
        }
    };

    @Override
    public void onNetError() {
        // category is null until a tab has been selected, so a failure at that stage refetches the
        // categories; otherwise the article page that failed is requested again.
        if (category == null) {
            gainCategoryData();
        } else {
            gainWikiData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
        }
    }
}
