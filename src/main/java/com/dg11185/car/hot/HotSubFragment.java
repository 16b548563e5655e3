/*
 * Shows a paged, pull-to-refresh list of either activities or choice items for the current city,
 * loaded over HTTP into one shared hotList that the adapter also reads. gainHotData is the single
 * entry point. When curPage is 0 it bumps loadSeq and clears the list, then it advances curPage
 * and picks one of two near-identical request methods by hotType. Their callbacks drop responses
 * from an older batch, append new rows, and on failure step curPage back. Swipe refresh,
 * updateData and network recovery all restart from page one, while the scroll listener asks for
 * the next page once the last row is fully visible and continueLoad is still true.
 */
package com.dg11185.car.hot;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.data.CityData;
import com.dg11185.car.db.bean.Hot;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.hot.ActivityListHttpIn;
import com.dg11185.car.net.hot.ActivityListHttpOut;
import com.dg11185.car.net.hot.ChoiceListHttpIn;
import com.dg11185.car.net.hot.ChoiceListHttpOut;
import com.dg11185.car.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动/优品 子列表
 */
public class HotSubFragment extends Fragment implements Tools.OnNetCheckListener {

    /**
     * Key under which newInstance stores the list type in the fragment arguments; onCreate reads
     * it back.
     */
    private static final String HOT_TYPE = "HOT_TYPE";
    // 活动或商品
    private int hotType;
    // 活动/商品的 列表项数据
    private List<Hot> hotList;
    // 活动/商品的列表
    private RecyclerView recyclerView;
    // 活动/商品的 列表项适配
    private HotAdapter adapter;

    private SwipeRefreshLayout swipeRefreshLayout;
    // 进度条
    private View view_progress;
    // 空视图
    private TextView view_empty;
    // 当前页
    private int curPage = 0;
    // 是否继续请求
    private boolean continueLoad;
    // 加载批次（每次从第一页重新加载时递增）
    private int loadSeq = 0;

    public HotSubFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment HotSubFragment.
     */
    public static HotSubFragment newInstance(int type) {
        // Passing the type through arguments rather than a constructor lets the framework restore
        // it when it recreates the fragment.
        HotSubFragment fragment = new HotSubFragment();
        Bundle args = new Bundle();
        args.putInt(HOT_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, hotType keeps its default of 0.
        if (getArguments() != null) {
            hotType = getArguments().getInt(HOT_TYPE);
        }
        // The list and adapter are created here rather than in onCreateView, so loaded rows
        // outlive a destroyed view. The adapter holds this same list instance, which is why adding
        // to hotList and calling notifyDataSetChanged is enough to redraw it.
        hotList = new ArrayList<>();
        adapter = new HotAdapter(getActivity(), hotType, hotList, false);
        continueLoad = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_hot_sub, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The scroll listener is the only trigger for loading pages after the first.
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setBackgroundResource(R.color.background_light);
        // 绑定适配器
        recyclerView.setAdapter(adapter);

        view_progress = rootView.findViewById(R.id.progress_view);
        view_empty = (TextView) rootView.findViewById(R.id.empty_view);
        view_empty.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_event, 0, 0);
        if (hotType == Hot.ACTIVITY) {
            view_empty.setText("暂无活动");
        } else {
            view_empty.setText("暂无优品");
        }

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary,
                R.color.user_icon_7, R.color.user_icon_5, R.color.user_icon_4);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting curPage to 0 makes gainHotData start a new batch, which clears the
                // list and ignores replies still pending from the old one.
                curPage = 0;
                continueLoad = true;
                gainHotData();
            }
        });

        // A view rebuilt over a retained, non-empty list shows the cached rows without a new
        // request.
        if (hotList.size() == 0) {
            initData();
        }

        return rootView;
    }

    /**
     * 重置区域数据
     */
    public void updateData() {
        // Same reset as a pull refresh but without the swipe spinner. The request reads the
        // current city's area again, so a changed city takes effect here.
        curPage = 0;
        continueLoad = true;
        gainHotData();
    }

    // 初始化数据
    private void initData() {
        // 默认加载第一页数据（无刷新进度条）
        gainHotData();
    }

    // 加载列表数据
    private void gainHotData() {
        if (hotType == Hot.ACTIVITY) {
            view_empty.setText("暂无活动");
        } else {
            view_empty.setText("暂无优品");
        }
        // Starting at page one: incrementing loadSeq invalidates the seq captured by any request
        // still in flight, so its late reply cannot append rows to the new list.
        if (curPage == 0) {
            ++loadSeq;
            hotList.clear();
            adapter.notifyDataSetChanged();
        }
        // Incremented before the request, so the first call sends page 1. If it fails, the
        // callback decrements curPage back to 0, and the next call clears the list and starts
        // over.
        ++curPage;
        view_progress.setVisibility(View.VISIBLE);
        // Only CHOICE requests the choice list; every other type requests activities.
        if (hotType == Hot.CHOICE) {
            gainChoiceData();
        } else {
            gainActivityData();
        }
    }

    // 加载活动数据
    private void gainActivityData() {
        view_empty.setVisibility(View.GONE);
        view_progress.setVisibility(View.VISIBLE);

        // Snapshot of the batch number, compared in both callbacks against the field as it stands
        // when the reply arrives.
        final int seq = loadSeq;
        ActivityListHttpIn in = new ActivityListHttpIn();
        in.addData("page.curPage", curPage, true);
        in.addData("areaNum", CityData.getInstance().currentCity.area, true);
        in.setActionListener(new HttpIn.ActionListener<ActivityListHttpOut>() {
            @Override
            public void onSuccess(ActivityListHttpOut result) {
                // A reply from a batch replaced by a refresh is dropped entirely, including the
                // spinner updates.
                if (seq != loadSeq) return;
                swipeRefreshLayout.setRefreshing(false);
                view_progress.setVisibility(View.GONE);

                hotList.addAll(result.list);
                // 如果已加载完所有数据，停止加载更多
                if (result.total == hotList.size()) {
                    continueLoad = false;
                }
                adapter.notifyDataSetChanged();
                if (hotList.size() == 0) {
                    Tools.setResultIcon(view_empty, R.drawable.ic_empty_event, "当前城市暂无活动/优品！");
                }
            }

            @Override
            public void onFailure(String errInfo) {
                if (seq != loadSeq) return;
                swipeRefreshLayout.setRefreshing(false);
                view_progress.setVisibility(View.GONE);
                // Rolls back the increment from gainHotData, so the next scroll or retry asks for
                // the same page again.
                --curPage;
                // 刷新空视图状态
                if (hotList.size() == 0) {
                    // The network status view is shown only when nothing is listed, and this
                    // fragment is passed as the listener, so onNetError can trigger a reload.
                    Tools.checkNetStatus(getActivity(), errInfo, view_empty, HotSubFragment.this);
                }
            }
        });
        HttpClient.post(in);
    }

    // 加载优品数据
    private void gainChoiceData() {
        view_empty.setVisibility(View.GONE);
        view_progress.setVisibility(View.VISIBLE);

        // Same batch check, paging and failure handling as gainActivityData, with the choice
        // request and result types.
        final int seq = loadSeq;
        ChoiceListHttpIn in = new ChoiceListHttpIn();
        in.addData("page.curPage", curPage, true);
        in.addData("areaNum", CityData.getInstance().currentCity.area, true);
        in.setActionListener(new HttpIn.ActionListener<ChoiceListHttpOut>() {
            @Override
            public void onSuccess(ChoiceListHttpOut result) {
                if (seq != loadSeq) return;
                swipeRefreshLayout.setRefreshing(false);
                view_progress.setVisibility(View.GONE);

                hotList.addAll(result.list);
                // 如果已加载完所有数据，停止加载更多
                if (result.total == hotList.size()) {
                    continueLoad = false;
                }
                adapter.notifyDataSetChanged();
                if (hotList.size() == 0) {
                    Tools.setResultIcon(view_empty, R.drawable.ic_empty_event, "当前城市暂无活动/优品！");
                }
            }

            @Override
            public void onFailure(String errInfo) {
                if (seq != loadSeq) return;
                swipeRefreshLayout.setRefreshing(false);
                view_progress.setVisibility(View.GONE);
                --curPage;
                // 刷新空视图状态
                if (hotList.size() == 0) {
                    Tools.checkNetStatus(getActivity(), errInfo, view_empty, HotSubFragment.this);
                }
            }
        });
        HttpClient.post(in);
    }

    /**
     * RecyclerView 列表滚动监听
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // Set by onScrolled and consumed by onScrollStateChanged, so a page loads only when
        // scrolling settles with the last row fully shown.
        boolean isLastRow = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // 静止状态
            if (continueLoad && isLastRow && newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Cleared after requesting, so the same idle event does not request again until
                // another scroll sets the flag.
                gainHotData();
                isLastRow = false;
            }
        }

        /**
         * 判断是否滚到最后
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Reset first, so a layout manager that is not linear never triggers paging.
            isLastRow = false;
            // 判断当前为线性布局
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager mLayoutManager =
                        (LinearLayoutManager) recyclerView.getLayoutManager();
                int mItemCount = mLayoutManager.getItemCount();
                int mLastCompletely = mLayoutManager.findLastCompletelyVisibleItemPosition();
                // With 10 items and position 9 as the last fully visible one, 9 + 1 == 10, so the
                // flag is true.
                isLastRow = (mItemCount == mLastCompletely + 1);
            }
        }
    };

    /**
     * Called back through Tools.checkNetStatus when the network recovers; reloads from page one.
     */
    @Override
    public void onNetError() {
        // 网络恢复之后刷新
        updateData();
    }
}
