/*
 * Shows the car's records page by page in a list with sticky section headers. It loads the next
 * page when the list asks for more, and starts over on pull-to-refresh, a network retry, or an OK
 * result from the detail screen. getRecordList posts each page request; its reply either builds a
 * new adapter (first page after a start or reload) or appends to the existing one. mPageNum holds
 * the next page to fetch and becomes -1 once an empty page arrives, when an end footer is added.
 * allList mirrors every loaded record in order, so a tapped position maps back to its record.
 * loadSeq and isLoadingMore keep stale or duplicate replies out.
 */
package com.dg11185.car.record;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.RecordData;
import com.dg11185.car.data.UserData;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.record.ListHttpIn;
import com.dg11185.car.net.record.ListHttpOut;
import com.dg11185.car.record.adapter.MoreRecordAdapter;
import com.dg11185.car.record.bean.RecordBean;
import com.dg11185.car.util.Logger;
import com.dg11185.car.util.Tools;
import com.dg11185.ui.stickyheader.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

public class MoreRecordActivity extends BaseSwipeBackActivity implements AdapterView.OnItemClickListener,
        StickyListHeadersListView.OnStickyHeaderOffsetChangedListener,
        StickyListHeadersListView.OnStickyHeaderChangedListener, StickyListHeadersListView.OnLoadingMoreLinstener,
        View.OnClickListener, Tools.OnNetCheckListener {

    private StickyListHeadersListView stickyList;
    private TextView emptyView;
    private ProgressBar mProgressBar;
    private MoreRecordAdapter mAdapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * list is null until the first page after a start or reload arrives and then holds the latest
     * page; allList collects every page.
     */
    private List<RecordBean> list, allList = new ArrayList<RecordBean>();
    /**
     * Next page to request, starting at 1; set to -1 once the end is reached.
     */
    private int mPageNum = 1;
    /**
     * True while a list request is in flight, reloads included, so the same page is not requested
     * twice.
     */
    private boolean isLoadingMore;
    /**
     * Raised by each reload, so a reply to a request sent before it is dropped.
     */
    private int loadSeq;
    /**
     * End-of-list footer, added once per load cycle and removed by reloadData.
     */
    private View footerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        getRecordList(mPageNum);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_more_record;
    }

    public void initView() {

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        // 设置下拉刷新监听器
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });

        refreshLayout.setColorSchemeResources(R.color.primary, R.color.user_icon_7,
                R.color.user_icon_5, R.color.user_icon_4);

        stickyList = (StickyListHeadersListView) findViewById(R.id.sticky_list);
        stickyList.setDividerHeight(1);
        stickyList.setOnItemClickListener(this);
        stickyList.setOnStickyHeaderChangedListener(this);
        stickyList.setOnStickyHeaderOffsetChangedListener(this);
        stickyList.setDrawingListUnderStickyHeader(true);
        stickyList.setAreHeadersSticky(true);
        stickyList.setLoadingMoreListener(this);


        mProgressBar = (ProgressBar) findViewById(R.id.progress_view);
        emptyView = (TextView) findViewById(R.id.empty_view);

        findViewById(R.id.title_bar_return).setOnClickListener(this);
        TextView titleTV = (TextView) findViewById(R.id.title_bar_title);
        titleTV.setText("明细");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            default:
                break;

        }
    }

    /**
     * Requests the given page of records for the user, with the car number when one is set.
     */
    public void getRecordList(int page) {
        ListHttpIn recordHttpIn = new ListHttpIn(UserData.getInstance().id, "20");
        if (RecordData.carNumber != null) {
            recordHttpIn.addData("carNumber", RecordData.carNumber, true);
        }
        // A page of 0 or less sends no page number.
        if (page > 0) {
            recordHttpIn.addData("page.curPage", page, true);
        }
        isLoadingMore = true;
        // The sequence is captured now; if reloadData runs before the reply, it raises loadSeq and
        // the reply is ignored.
        final int seq = loadSeq;

        // The progress bar covers only the first page, and only when the pull-to-refresh spinner
        // is not already showing.
        if (mPageNum == 1 && !refreshLayout.isRefreshing()) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        recordHttpIn.setActionListener(new HttpIn.ActionListener<ListHttpOut>() {
            @Override
            public void onSuccess(ListHttpOut result) {
                if (seq != loadSeq) return;
                isLoadingMore = false;
                mProgressBar.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
                // First page of a load cycle: the adapter and allList start over from this page.
                if (list == null) {
                    mAdapter = null;
                    list = result.recordBeans;
                    // An empty first page has no month to head a section with, so it gets no
                    // adapter; the end footer below still marks the end.
                    if (list.size() > 0) {
                        mAdapter = new MoreRecordAdapter(MoreRecordActivity.this, list);
                    }
                    stickyList.setAdapter(mAdapter);
                    allList.addAll(result.recordBeans);
                } else {
                    // Later pages are appended to the adapter and to allList in the same order,
                    // which keeps list positions aligned with allList.
                    if (mPageNum != 1) {
                        list = result.recordBeans;
                        mAdapter.addList(list);
                        allList.addAll(result.recordBeans);

                    }

                }
                // The first page with records moves mPageNum from 1 to 2. The first empty page
                // adds the footer once and sets -1, which stops OnLoadingMore.
                if (list.size() > 0) {
                    mPageNum++;
                } else if (mPageNum > 0) {
                    footerView = LayoutInflater.from(MoreRecordActivity.this).inflate(R.layout.item_record_morerecordfooter, null);
                    stickyList.addFooterView(footerView, null, false);
                    mPageNum = -1;

                }

            }

            @Override
            public void onFailure(String errInfo) {
                // On failure the list is hidden and the error goes to Tools.checkNetStatus with
                // this activity as listener, whose onNetError reloads from page 1.
                if (seq != loadSeq) return;
                isLoadingMore = false;
                refreshLayout.setRefreshing(false);
                mProgressBar.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                Tools.checkNetStatus(MoreRecordActivity.this, errInfo, emptyView, MoreRecordActivity.this);
            }
        });

        HttpClient.post(recordHttpIn);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(MoreRecordActivity.this, GasUpActivity.class);
        // position indexes allList directly, relying on allList holding records in the order they
        // were added to the adapter; the result comes back under request code 205.
        intent.putExtra("record", allList.get(position));
        startActivityForResult(intent, 205);

    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView stickyListHeadersListView, View view, int i) {

    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onStickyHeaderChanged(StickyListHeadersListView stickyListHeadersListView, View view, int i, long l) {

    }


    @Override
    public void OnLoadingMore() {
        // Skips loading once the end marker -1 is set, or while a load-more is in flight.
        if (mPageNum > 0 && !isLoadingMore) {
            getRecordList(mPageNum);

        }
    }

    /**
     * Starts over from page 1. The footer is removed, loadSeq is raised so replies to older
     * requests are dropped, and list is set to null so the next reply rebuilds the adapter.
     */
    public void reloadData() {
        stickyList.removeFooterView(footerView);
        ++loadSeq;
        mPageNum = 1;
        list = null;
        allList = null;
        allList = new ArrayList<>();
        getRecordList(mPageNum);
    }

    @Override
    public void onNetError() {
        reloadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 205, from the record screen opened in onItemClick,
        // triggers a reload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 205:
                    Logger.e("reload");
                    reloadData();
                    break;
                default:
                    break;
            }
        }

    }


}
