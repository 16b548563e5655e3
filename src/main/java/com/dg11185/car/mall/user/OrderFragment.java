/*
 * Shows one category of the user's orders as a paged list. It fetches pages from the server and
 * appends them to a list it shares with OrderAdapter. A load can start in four ways: from
 * onCreateView when the list is empty, from pull-to-refresh, from scrolling to the end while more
 * pages remain, or from a network retry. All four go through gainOrderData. The page number, the
 * continueLoad flag and a load sequence number are shared between these triggers and the response
 * callbacks, so responses from a superseded load are dropped.
 */
package com.dg11185.car.mall.user;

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
import com.dg11185.car.data.UserData;
import com.dg11185.car.db.bean.Order;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.mall.OrderListHttpIn;
import com.dg11185.car.net.mall.OrderListHttpOut;
import com.dg11185.car.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends Fragment implements Tools.OnNetCheckListener {

    /**
     * Read from the ORDER_TYPE argument; it is sent to the server and also picks the empty-list
     * text.
     */
    private int orderType;
    /**
     * Cleared once the server's total equals the number of orders held. While it is false,
     * reaching the list end loads nothing more, until a refresh sets it again.
     */
    private boolean continueLoad;
    private View view_progress;
    private TextView view_empty;
    private SwipeRefreshLayout swipeRefreshLayout;
    private OrderAdapter adapter;
    private List<Order> orderList;
    /**
     * Page last requested; 0 means the next load starts over, clears the list and begins a new
     * batch.
     */
    private int curPage = 0;
    // Load batch, incremented on every fresh load from the first page
    private int loadSeq;

    public OrderFragment(){
    }

    /**
     * Stores the type in the argument bundle, which onCreate reads back.
     */
    public static OrderFragment newInstance(int type){
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putInt("ORDER_TYPE", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orderType = getArguments().getInt("ORDER_TYPE");
        }
        // The list and adapter are created once per fragment instance, so loaded orders outlive
        // any later onCreateView call.
        orderList = new ArrayList<>();
        adapter = new OrderAdapter(getActivity(), orderList);
        continueLoad = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hot_sub, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(scrollListener);

        view_progress = rootView.findViewById(R.id.progress_view);
        view_empty = (TextView) rootView.findViewById(R.id.empty_view);
        view_empty.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_order, 0, 0);
        initEmptyViewText();

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.user_icon_7, R.color.user_icon_5, R.color.user_icon_4);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                curPage = 0;
                continueLoad = true;
                gainOrderData();
            }
        });

        // Skips the request when orders are already held from an earlier view of this fragment.
        if(orderList.size() == 0){
            gainOrderData();
        }

        recyclerView.setAdapter(adapter);

        return rootView;
    }

    private void initEmptyViewText() {
        switch (orderType) {
            case Order.TYPE_ALL:
                view_empty.setText("暂无订单");
                break;
            case Order.TYPE_VIOLATE:
                view_empty.setText("暂无违章订单");
                break;
            case Order.TYPE_INSURANCE:
                view_empty.setText("暂无车险订单");
                break;
            case Order.TYPE_GROUP:
                view_empty.setText("暂无团购订单");
                break;
        }
    }

    /**
     * Starts loading the next page. When curPage is 0 it first bumps loadSeq, empties the list and
     * resets the empty text. It then increments curPage, so the first request asks for page 1. The
     * views bound in onCreateView must exist before this runs.
     */
    private void gainOrderData() {
        view_progress.setVisibility(View.VISIBLE);
        view_empty.setVisibility(View.GONE);
        if (curPage == 0) {
            ++loadSeq;
            orderList.clear();
            switch (orderType) {
                case Order.TYPE_ALL:
                    view_empty.setText("暂无订单");
                    break;
                case Order.TYPE_VIOLATE:
                    view_empty.setText("暂无违章订单");
                    break;
                case Order.TYPE_INSURANCE:
                    view_empty.setText("暂无车险订单");
                    break;
                case Order.TYPE_GROUP:
                    view_empty.setText("暂无团购订单");
                    break;
            }
            adapter.notifyDataSetChanged();
        }
        curPage++;

        // Each callback compares its captured seq to loadSeq. Example: page 2 is in flight under
        // seq 1 when the user pulls to refresh; loadSeq becomes 2 and the list is cleared, so the
        // late page-2 reply is ignored rather than appended to the fresh list.
        final int seq = loadSeq;
        OrderListHttpIn in = new OrderListHttpIn();
        in.addData("userId", UserData.getInstance().id, true);
        in.addData("orderType", orderType, true);
        in.addData("page.curPage", curPage, true);
        in.setActionListener(new HttpIn.ActionListener<OrderListHttpOut>() {
            @Override
            public void onSuccess(OrderListHttpOut result) {
                if (seq != loadSeq) return;
                swipeRefreshLayout.setRefreshing(false);
                view_progress.setVisibility(View.GONE);
                orderList.addAll(result.list);
                // Example: with a total of 25 and ten orders per page, the list holds 25 after the
                // third page and paging stops. The test is exact equality.
                if (result.total == orderList.size()) {
                    continueLoad = false;
                }
                adapter.notifyDataSetChanged();
                if(orderList.size() == 0){
                    Tools.setResultIcon(view_empty, R.drawable.ic_empty_order, "您还没有订单哦！");
                }
            }

            @Override
            public void onFailure(String errInfo) {
                if (seq != loadSeq) return;
                swipeRefreshLayout.setRefreshing(false);
                view_progress.setVisibility(View.GONE);
                // Undoes the increment so the next attempt asks for the same page again. If
                // nothing was loaded yet, this returns curPage to 0, so a retry starts a new
                // batch.
                curPage--;
                if (orderList.size() == 0) {
                    // Passes this fragment as the listener; its onNetError calls gainOrderData
                    // again.
                    Tools.checkNetStatus(getActivity(), errInfo, view_empty, OrderFragment.this);
                }
            }
        });
        HttpClient.post(in);
    }

    @Override
    public void onNetError() {
        gainOrderData();
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Set by onScrolled when the final item is fully visible. It is cleared after triggering a
        // load, so one stop at the end loads only one page.
        boolean isLastRow = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Loading waits until scrolling has stopped with the end in view.
            if (continueLoad && isLastRow && newState == RecyclerView.SCROLL_STATE_IDLE) {
                gainOrderData();
                isLastRow = false;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int mItemCount = mLayoutManager.getItemCount();
                int mLastCompletely = mLayoutManager.findLastCompletelyVisibleItemPosition();
                // Example: with 20 items, a last completely visible position of 19 gives 19 + 1 ==
                // 20, so the end is reached; a partly visible last row does not count.
                isLastRow = mItemCount == (mLastCompletely + 1);
            } else {
                isLastRow = false;
            }
        }
    };

}
