/*
 * Shows one module's messages in a paged, pull-to-refresh list backed by MessageAdapter. Pulling
 * down restarts at page one, scrolling to the last item and stopping loads the next page, and
 * loading stops once the loaded count equals the server's total. A batch counter lets responses
 * from a superseded reload be dropped. A failure rolls back the page counter and, if the list is
 * empty, passes the empty view to Tools.checkNetStatus with this fragment as the listener, whose
 * onNetError retries the load.
 */
package com.dg11185.car.home.user;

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
import com.dg11185.car.data.UserData;
import com.dg11185.car.db.bean.Message;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.user.MessageListHttpIn;
import com.dg11185.car.net.user.MessageListHttpOut;
import com.dg11185.car.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心-列表
 */
public class MessageFragment extends Fragment implements Tools.OnNetCheckListener{

    private List<Message> dataList;// 消息数据
    private MessageAdapter adapter;// 消息数据适配器
    private View view_progress;
    private TextView view_empty;
    private SwipeRefreshLayout swipeRefreshLayout;// 下拉刷新
    /**
     * Cleared when the loaded count reaches result.total; only a pull-to-refresh sets it back to
     * true.
     */
    private boolean continueLoad;// 继续加载
    /**
     * Last page number requested; 0 means the next load starts over and clears the list. It is
     * incremented before each request is sent and decremented when a request fails.
     */
    private int curPage = 0;// 加载次数
    /**
     * Callbacks compare this with the value captured when the request was sent, so a response that
     * arrives after a newer first-page load is ignored.
     */
    private int loadSeq;// 加载批次（每次从第一页重新加载时递增）
    private int tabType;// Tab类型

    public static MessageFragment newInstance(int type) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putInt("MSG_TYPE", type);
        fragment.setArguments(args);
        return fragment;
    }

    public MessageFragment() {
        // Required empty public constructor
    }

    /** 做数据对象初始化，这部分对象不应该与界面对象耦合 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments tabType stays 0, which is the all-messages module.
            tabType = getArguments().getInt("MSG_TYPE");
        }
        dataList = new ArrayList<>();
        // The adapter and dataList are created once per fragment, so they outlive view recreation;
        // only the list contents are replaced.
        adapter = new MessageAdapter(getActivity(), dataList);
        continueLoad = true;
    }

    /** 此处都是UI组件初始化 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hot_sub, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(scrollListener);

        view_progress = rootView.findViewById(R.id.progress_view);
        view_empty = (TextView) rootView.findViewById(R.id.empty_view);
        view_empty.setCompoundDrawablesWithIntrinsicBounds(0 ,R.drawable.ic_empty_msg, 0, 0);
        initEmptyViewText();
        // 下拉刷新
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.user_icon_7, R.color.user_icon_5, R.color.user_icon_4);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting curPage to 0 makes gainMessageData clear the list and bump loadSeq, so
                // any page still in flight is discarded.
                curPage = 0;
                continueLoad = true;
                gainMessageData();// 执行加载数据
            }
        });

        // Skips the request when the view is recreated while data from the earlier view is still
        // held.
        if(dataList.size() == 0)
            gainMessageData();// 首次加载数据

        recyclerView.setAdapter(adapter);
        return rootView;
    }

    // 设置空页面提示文本
    private void initEmptyViewText() {
        switch (tabType) {
            case MessageActivity.MSG_TYPE_ALL:
                view_empty.setText("暂无消息");
                break;
            case MessageActivity.MSG_TYPE_INSURANCE:
                view_empty.setText("暂无车务消息");
                break;
            case MessageActivity.MSG_TYPE_INFORMATION:
                view_empty.setText("暂无资讯消息");
                break;
            default:
                view_empty.setText("暂无其它消息");
                break;
        }
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        boolean isLastRow = false;
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // isLastRow is computed in onScrolled; waiting for the idle state loads once per
            // gesture rather than on every scroll frame, and resetting it means another load needs
            // a new scroll to the end.
            if(continueLoad && isLastRow && newState == RecyclerView.SCROLL_STATE_IDLE) {// 滑到最后一个时
                gainMessageData();// 执行加载数据
                isLastRow = false;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int mItemCount = mLayoutManager.getItemCount();
                int mLastCompletely = mLayoutManager.findLastCompletelyVisibleItemPosition();
                // Example: with 20 items, the last completely visible position must be 19. On an
                // empty list the call returns NO_POSITION (-1), and 0 == -1 + 1 is also true.
                isLastRow = (mItemCount == mLastCompletely + 1);
            } else {
                isLastRow = false;
            }
        }
    };

    // 执行加载数据
    private void gainMessageData() {
        view_empty.setVisibility(View.GONE);
        view_progress.setVisibility(View.VISIBLE);
        // 如果为第一页，清空dataList
        if(curPage == 0) {
            // A new batch number invalidates the callbacks of every earlier request.
            ++loadSeq;
            dataList.clear();
            initEmptyViewText();
            // Restores the empty text, because an earlier empty result may have replaced it
            // through Tools.setResultIcon.
            adapter.notifyDataSetChanged();
        }
        // 查询消息
        final int seq = loadSeq;
        MessageListHttpIn in = new MessageListHttpIn();
        in.addData("userId", UserData.getInstance().id, true);
        in.addData("areaNum", CityData.getInstance().currentCity.area, true);
        // Module 0 (all) sends no msgModule filter; modules 1 and 2 filter by module.
        if(tabType > 0)
            in.addData("msgModule", tabType, true);
        // Pre-increment: the first request after a reset asks for page 1.
        in.addData("page.curPage", ++curPage, true);
        in.setActionListener(new HttpIn.ActionListener<MessageListHttpOut>() {
            @Override
            public void onSuccess(MessageListHttpOut result) {
                // Drops a stale response and leaves the spinner and progress view to the newer
                // request.
                if (seq != loadSeq) return;
                swipeRefreshLayout.setRefreshing(false);
                view_progress.setVisibility(View.GONE);

                // Appends in place so the adapter, which shares this list, sees the new rows; with
                // a total of 25 and pages of 10, loading stops after the third page, when the size
                // reaches 25.
                dataList.addAll(result.list);
                // 已加载全部数据时停止继续查询
                if(result.total == dataList.size())
                    continueLoad = false;
                adapter.notifyDataSetChanged();
                // 设置空数据显示文本
                if(dataList.size() == 0)
                    Tools.setResultIcon(view_empty, R.drawable.ic_empty_msg, "您还未收到消息哦！");
            }

            @Override
            public void onFailure(String errInfo) {
                if (seq != loadSeq) return;
                swipeRefreshLayout.setRefreshing(false);
                view_progress.setVisibility(View.GONE);
                // Rolls back the pre-increment so the next load asks for the same page again.
                curPage--;
                if(dataList.size() == 0)// 无数据时才提示
                    Tools.checkNetStatus(getActivity(), errInfo, view_empty, MessageFragment.this);
            }
        });
        HttpClient.post(in);
    }

    @Override
    public void onNetError() {
        // Retries the page that failed, because curPage was already rolled back in onFailure.
        gainMessageData();
    }
}
