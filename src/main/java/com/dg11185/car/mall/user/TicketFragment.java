/*
 * Shows a user's tickets in a pull-to-refresh list, fetched by one of two server requests chosen
 * by the type given to newInstance. onCreateView wires the swipe refresh, the scroll listener and
 * the first load into gainTicketData, which hands off to the group or the favorable loader. Each
 * loader posts an HttpIn whose listener fills the shared ticketList that the adapter renders.
 * curPage, continueLoad and loadSeq are shared by the refresh handler, the scroll listener and the
 * response callbacks. A failure while the list is empty goes through Tools.checkNetStatus, and
 * onNetError then repeats the load.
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
import com.dg11185.car.db.bean.Ticket;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.mall.FavorTicketHttpIn;
import com.dg11185.car.net.mall.FavorTicketHttpOut;
import com.dg11185.car.net.mall.TicketHttpIn;
import com.dg11185.car.net.mall.TicketHttpOut;
import com.dg11185.car.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class TicketFragment extends Fragment implements Tools.OnNetCheckListener {
    private int ticketType;  //1-团购券, 其他-优惠券
    private List<Ticket> ticketList;
    private TicketAdapter adapter;

    private View view_progress;
    private TextView view_empty;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Cleared once the last rows have arrived, which stops the scroll listener from asking for
     * more; pull-to-refresh sets it back to true.
     */
    private boolean continueLoad = true;
    /**
     * Zero means the next load starts over and empties the list; the group loader raises it before
     * each request and lowers it again on failure.
     */
    private int curPage = 0;
    // Load batch, incremented on every fresh load from the first page
    private int loadSeq;

    /**
     * The type goes into the arguments bundle, which onCreate reads back, so it is kept when the
     * system recreates the fragment.
     */
    public static TicketFragment newInstance(int type) {
        TicketFragment fragment = new TicketFragment();
        Bundle args = new Bundle();
        args.putInt("TICKET_TYPE", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ticketType = getArguments().getInt("TICKET_TYPE");
        }
        // List and adapter are made here rather than in onCreateView, so loaded rows outlive a
        // rebuilt view and the check below skips reloading them.
        ticketList = new ArrayList<>();
        adapter = new TicketAdapter(getActivity(), ticketList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hot_sub, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(scrollListener);
        view_progress = rootView.findViewById(R.id.progress_view);
        view_empty = (TextView) rootView.findViewById(R.id.empty_view);
        view_empty.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_ticket, 0, 0);
        if (ticketType == Ticket.GROUP) {
            view_empty.setText("您还没有团购券哦！");
        } else {
            view_empty.setText("您还没有优惠券哦！");
        }

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.user_icon_7, R.color.user_icon_5, R.color.user_icon_4);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                curPage = 0;
                continueLoad = true;
                gainTicketData();
            }
        });

        // Loads only when nothing is held yet, as on first creation, not when the view is rebuilt
        // around existing rows.
        if (ticketList.size() == 0) {
            gainTicketData();
        }

        recyclerView.setAdapter(adapter);
        return rootView;
    }

    private void gainTicketData() {
        if (ticketType == Ticket.GROUP) {
            gainGroupTicketData();
        } else {
            gainFavorableTicketData();
        }
    }

    private void gainFavorableTicketData() {
        view_progress.setVisibility(View.VISIBLE);
        view_empty.setVisibility(View.GONE);

        // A fresh load empties the list at once, so tickets from before a refresh are not shown
        // while the request runs.
        if (curPage == 0) {
            ticketList.clear();
            adapter.notifyDataSetChanged();
        }

        FavorTicketHttpIn in = new FavorTicketHttpIn();
        in.addData("userId", UserData.getInstance().id, true);
        in.setActionListener(new HttpIn.ActionListener<FavorTicketHttpOut>() {
            @Override
            public void onSuccess(FavorTicketHttpOut result) {
                swipeRefreshLayout.setRefreshing(false);
                view_progress.setVisibility(View.GONE);

                // The favorable request sends no page number, so each reply replaces the whole
                // list rather than appending.
                ticketList.clear();
                ticketList.addAll(result.list);
                // When the server's total equals the rows now held, there is nothing left to
                // fetch.
                if (result.total == ticketList.size()) {
                    continueLoad = false;
                }
                adapter.notifyDataSetChanged();

                if (ticketList.size() == 0) {
                    Tools.setResultIcon(view_empty, R.drawable.ic_empty_ticket, "您还没有优惠券哦！");
                }
            }

            @Override
            public void onFailure(String errInfo) {
                swipeRefreshLayout.setRefreshing(false);
                view_progress.setVisibility(View.GONE);

                // The error view is shown only on an empty list; rows already shown stay in place
                // after a failure.
                if (ticketList.size() == 0) {
                    Tools.checkNetStatus(getActivity(), errInfo, view_empty, TicketFragment.this);
                }
            }
        });
        HttpClient.post(in);
    }

    private void gainGroupTicketData() {
        view_progress.setVisibility(View.VISIBLE);
        view_empty.setVisibility(View.GONE);

        if (curPage == 0) {
            // Each first-page load starts a new batch; a reply whose captured seq differs is
            // dropped, so a page-2 reply still in flight when the user refreshes (loadSeq 1 to 2)
            // cannot append to the new list.
            ++loadSeq;
            ticketList.clear();
            adapter.notifyDataSetChanged();
        }

        final int seq = loadSeq;
        TicketHttpIn in = new TicketHttpIn();
        in.addData("userId", UserData.getInstance().id, true);
        // The page number goes with the request, so the server decides which slice is returned;
        // page 1 is the first page sent, and onFailure steps back for a retry.
        in.addData("page.curPage", ++curPage, true);
        in.setActionListener(new HttpIn.ActionListener<TicketHttpOut>() {
            @Override
            public void onSuccess(TicketHttpOut result) {
                if (seq != loadSeq) return;
                swipeRefreshLayout.setRefreshing(false);
                view_progress.setVisibility(View.GONE);

                // Appends, since each group request asks for its own page.
                ticketList.addAll(result.list);
                // total is this page's count: a page shorter than the server's 10 rows is the last.
                if (result.total < 10) {
                    continueLoad = false;
                }
                adapter.notifyDataSetChanged();

                if (ticketList.size() == 0) {
                    Tools.setResultIcon(view_empty, R.drawable.ic_empty_ticket, "您还没有团购券哦！");
                }
            }

            @Override
            public void onFailure(String errInfo) {
                if (seq != loadSeq) return;
                swipeRefreshLayout.setRefreshing(false);
                view_progress.setVisibility(View.GONE);
                // Undoes the increment made when sending, so the next scroll or retry asks for the
                // same page; a failed request for page 3 leaves curPage at 2.
                curPage--;

                if (ticketList.size() == 0) {
                    Tools.checkNetStatus(getActivity(), errInfo, view_empty, TicketFragment.this);
                }
            }
        });

        HttpClient.post(in);
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Written by onScrolled and read when the scroll settles.
        boolean isLastRow = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Clearing isLastRow after the load stops a second request from the same idle state
            // until the list is scrolled again.
            if (continueLoad && isLastRow && newState == RecyclerView.SCROLL_STATE_IDLE) {
                //最后一行在全部可见的情况下才允许加载更多
                gainTicketData();
                isLastRow = false;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int mItemCount = mLayoutManager.getItemCount();
                int mLastCompletely = mLayoutManager.findLastCompletelyVisibleItemPosition();
                // With 10 items and position 9 as the last fully visible one, 9 + 1 equals 10, so
                // the end is reached.
                isLastRow = mItemCount == mLastCompletely + 1;
            } else {
                isLastRow = false;
            }
        }
    };

    @Override
    public void onNetError() {
        gainTicketData();
    }
}
