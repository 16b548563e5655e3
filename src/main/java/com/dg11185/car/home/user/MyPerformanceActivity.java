/*
 * Shows the manager's performance records in a paged list under a total-income header, and opens a
 * detail dialog for each record. getPerformanceList asks for the next page for UserData's
 * managerId. Its reply updates the total, then replaces or extends myPerformanceList, and paging
 * stops once the list reaches the reported total. The first load and a pull-to-refresh reset
 * curPage to 0. The scroll listener fetches the next page when the last row is fully visible and
 * scrolling stops. A row click lets PerformanceAdapter open a dialog, after which this activity
 * fetches that record's details and fills the dialog's views.
 */
package com.dg11185.car.home.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.UserData;
import com.dg11185.car.db.bean.MyPerformance;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.user.MyPerformanceIn;
import com.dg11185.car.net.user.MyPerformanceOut;
import com.dg11185.car.net.user.PerformanceInfoIn;
import com.dg11185.car.net.user.PerformanceInfoOut;
import com.dg11185.car.util.Tools;
import com.dg11185.ui.RoundCornerProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 我的业绩
 */

public class MyPerformanceActivity extends BaseSwipeBackActivity implements View.OnClickListener, Tools.OnNetCheckListener {
    private TextView tvMyScore;
    private RecyclerView performanceList;
    private TextView emptyView;
    private View progressView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PerformanceAdapter performanceAdapter;
    /**
     * After resetData this is the same list object the adapter holds, so appending to it in place
     * is what makes new pages appear after notifyDataSetChanged.
     */
    private List<MyPerformance> myPerformanceList;
    /**
     * Cleared once the loaded count reaches the server's total; set again by the first load or a
     * refresh, and checked by the scroll listener before it fetches more.
     */
    private boolean continueLoad;
    /**
     * Dialog content view passed in by the adapter for the last clicked row;
     * initPerformanceInfoView looks up all its fields here.
     */
    private View performanceInfoView;

    /**
     * Last page requested, counted from 1; 0 means the next request asks for the first page.
     */
    private int curPage;
    private boolean loading; // True while a page request is in flight
    private int requestSeq; // Number of the latest request; replies to older requests are ignored
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_performance;
    }

    public void initView(){
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        findViewById(R.id.tv_my_client).setOnClickListener(this);
        TextView titleBarTitle = (TextView) findViewById(R.id.title_bar_title);
        tvMyScore = (TextView) findViewById(R.id.tv_my_score);
        //中间部分
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        performanceList = (RecyclerView) findViewById(R.id.performance_list);
        // Placeholder total until the first reply arrives. The label "总收益" plus the newline is
        // four characters, so span 0–4 gets the common style and the rest ("---") gets the score
        // style.
        SpannableString text = new SpannableString("总收益\n---");
        text.setSpan(new TextAppearanceSpan(this, R.style.tv_common), 0, 4,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new TextAppearanceSpan(this, R.style.tv_score), 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMyScore.setText(text);
        emptyView = (TextView) findViewById(R.id.empty_view);
        progressView = findViewById(R.id.progress_view);

        myPerformanceList = new ArrayList<>();
        titleBarTitle.setText(R.string.my_performance);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.user_icon_5, R.color.user_icon_2, R.color.user_icon_7);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 0 makes the request ask for page 1, and that reply replaces
                // the whole list instead of appending to it.
                curPage = 0;
                continueLoad = true;
                getPerformanceList();
            }
        });
        curPage = 0;
        continueLoad = true;
        // The adapter must exist before the first request, because the reply handler calls
        // resetData or notifyDataSetChanged on it.
        initPerformanceView();
        getPerformanceList();
    }

    /**
     * 获取我的业绩列表
     */
    public void  getPerformanceList(){
        progressView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loading = true;
        // Each call takes a new sequence number. A reply whose number is no longer the latest,
        // such as a page load overtaken by a refresh, is dropped without touching the list, the
        // flags or curPage.
        final int seq = ++requestSeq;
        // curPage advances before the request is sent and onFailure steps it back, so a failed
        // page is asked for again on the next attempt.
        MyPerformanceIn myPerformanceIn = new MyPerformanceIn(UserData.getInstance().managerId,++curPage,-1);
        myPerformanceIn.setActionListener(new HttpIn.ActionListener<MyPerformanceOut>() {
            @Override
            public void onSuccess(MyPerformanceOut out) {
                if (seq != requestSeq) return;
                loading = false;
                progressView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // 显示收益总额
                String totalInfo = String.format(Locale.CHINA,
                        "总收益\n%.2f", out.totalPerf);
                SpannableString text = new SpannableString(totalInfo);
                text.setSpan(new TextAppearanceSpan(MyPerformanceActivity.this, R.style.tv_common), 0, 4,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new TextAppearanceSpan(MyPerformanceActivity.this, R.style.tv_score), 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvMyScore.setText(text);
                if(out.getMyPerformanceList().size()>0){
                    // Page 1 takes over the reply's list as the shared list for both the activity
                    // and the adapter; later pages append to it.
                    if(curPage == 1){
                        myPerformanceList = out.getMyPerformanceList();
                        performanceAdapter.resetData(myPerformanceList);
                    }else{
                        myPerformanceList.addAll(out.getMyPerformanceList());
                        performanceAdapter.notifyDataSetChanged();
                    }
                    // Stops further paging when the loaded count reaches totalNum, e.g. 20 rows
                    // loaded with a totalNum of 20.
                    if (myPerformanceList.size() >= out.totalNum) {
                        continueLoad = false;
                    }
                }else {
                    // An empty reply, on any page, shows the empty hint and gives the adapter a
                    // new empty list.
                    Tools.setResultIcon(emptyView, R.drawable.ic_empty, "您还未有业绩哦！");
                    myPerformanceList = new ArrayList<>();
                    performanceAdapter.resetData(myPerformanceList);
                    performanceAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onFailure(String errInfo) {
                if (seq != requestSeq) return;
                loading = false;
                progressView.setVisibility(View.GONE);
                // This activity is passed as the OnNetCheckListener, and its onNetError below
                // issues the list request again.
                Tools.checkNetStatus(MyPerformanceActivity.this, errInfo, emptyView, MyPerformanceActivity.this);
                swipeRefreshLayout.setRefreshing(false);
                --curPage;
            }
        });
        HttpClient.post(myPerformanceIn);
    }

    /**
     * 初始化业绩列表
     */
    public void initPerformanceView(){
        performanceAdapter = new PerformanceAdapter(this,myPerformanceList);
        performanceAdapter.setDialogActionListener(new PerformanceAdapter.DialogActionListener() {
            @Override
            public void onItemClick(final View view, final int position) {
                performanceInfoView = view;
                // The detail request is built from the row's summary record, using the position
                // the adapter read at click time.
                PerformanceInfoIn performanceInfoIn = new PerformanceInfoIn(myPerformanceList.get(position));
                performanceInfoIn.setActionListener(new HttpIn.ActionListener<PerformanceInfoOut>() {
                    @Override
                    public void onSuccess(PerformanceInfoOut out) {
                        if(view.findViewById(R.id.progress_view)!=null){
                            view.findViewById(R.id.progress_view).setVisibility(View.GONE);
                        }
                        MyPerformance myPerformance = out.getMyPerformance();
                        initPerformanceInfoView(myPerformance);
                    }

                    @Override
                    public void onFailure(String errInfo) {
                        if(view.findViewById(R.id.progress_view)!=null){
                            view.findViewById(R.id.progress_view).setVisibility(View.GONE);
                        }
                        view.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                        Toast.makeText(MyPerformanceActivity.this,errInfo, Toast.LENGTH_SHORT).show();
                    }
                });
                HttpClient.post(performanceInfoIn);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        performanceList.setAdapter(performanceAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        performanceList.setLayoutManager(linearLayoutManager);
        performanceList.addItemDecoration(new DividerItemDecoration(this, 1,0));
        performanceList.addOnScrollListener(scrollListener);
    }

    /**
     * Fills the dialog stored in performanceInfoView. Which fields are set depends on perfType,
     * matching the three dialog layouts the adapter picks from the row label.
     */
    public void initPerformanceInfoView(MyPerformance myPerformance){
        RoundCornerProgressBar incomeProgress = (RoundCornerProgressBar) performanceInfoView.findViewById(R.id.performance_progressBar);
        if(incomeProgress != null)
            incomeProgress.setProgress((float)generateProgress(Double.valueOf(myPerformance.points)));
        ((TextView)performanceInfoView.findViewById(R.id.progress_num)).setText(generateColorSpannableText("", "+" + myPerformance.points + "分", R.color.white));
        // Code 1 is car insurance, 2 is group buying and 3 is a discount, the same codes the
        // adapter uses for its row labels.
        switch (myPerformance.perfType){
            case 1:  //车主业绩

                ((TextView)performanceInfoView.findViewById(R.id.car_no)).setText(generateColorSpannableText("车牌号：",myPerformance.carNumber,R.color.font_gray));
                ((TextView)performanceInfoView.findViewById(R.id.insurance_payment)).setText(generateColorSpannableText("支付保费：",myPerformance.totalRealPrm+"元",R.color.font_gray));
                ((TextView)performanceInfoView.findViewById(R.id.phone_num)).setText(generateColorSpannableText("车主手机：",myPerformance.appTel,R.color.font_gray));
                ((TextView)performanceInfoView.findViewById(R.id.insurance_company)).setText(generateColorSpannableText("保险公司：",myPerformance.insureCompName,R.color.font_gray));
                String type ="";
                // quotePlanType is parsed as an integer; codes outside 0–3 leave the plan text
                // empty.
                switch (Integer.valueOf(myPerformance.quotePlanType)){
                    case 0:type = "自定义型";break;
                    case 1:type = "经济型";break;
                    case 2:type = "大众型";break;
                    case 3:type = "豪华型";break;
                    default:break;
                }
                ((TextView)performanceInfoView.findViewById(R.id.insurance_schema)).setText(generateColorSpannableText("投保方案：",type,R.color.font_gray));
                ((TextView)performanceInfoView.findViewById(R.id.insurance_commerce_time)).setText(generateColorSpannableText("商业险保期：",myPerformance.insrncBgnTm+"-"+myPerformance.insrncEndTm,R.color.font_gray));
                ((TextView)performanceInfoView.findViewById(R.id.insurance_traffic_time)).setText(generateColorSpannableText("交强险保期：",myPerformance.trafficBgnTm+"-"+myPerformance.trafficEndTm,R.color.font_gray));
                break;
            case 2: ////团购
                ((TextView)performanceInfoView.findViewById(R.id.group_name)).setText(generateColorSpannableText("团购名称：",myPerformance.merchantName,R.color.font_gray));
                ((TextView)performanceInfoView.findViewById(R.id.consumption_time)).setText(generateColorSpannableText("消费时间：",myPerformance.useDate,R.color.font_gray));
                ((TextView)performanceInfoView.findViewById(R.id.cost)).setText(generateColorSpannableText("费用：",myPerformance.prodAmount+"元",R.color.font_gray));
                ((TextView)performanceInfoView.findViewById(R.id.phone_num)).setText(generateColorSpannableText("用户手机：",myPerformance.userPhone,R.color.font_gray));
                break;
            case 3: //优惠
                ((TextView)performanceInfoView.findViewById(R.id.favor_name)).setText(generateColorSpannableText("优惠名称：",myPerformance.merchantName,R.color.font_gray));
                ((TextView)performanceInfoView.findViewById(R.id.consumption_time)).setText(generateColorSpannableText("消费时间：",myPerformance.useDate,R.color.font_gray));
                ((TextView)performanceInfoView.findViewById(R.id.favor_tag)).setText(generateColorSpannableText("优惠标签：",myPerformance.preflabel,R.color.font_gray));
                ((TextView)performanceInfoView.findViewById(R.id.phone_num)).setText(generateColorSpannableText("用户手机：",myPerformance.userPhone,R.color.font_gray));
            default:break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_my_client: //我的客户
                startActivity(new Intent(this, MyClientActivity.class));
                break;
            case R.id.title_bar_return:
                finish();
                break;
            default:break;
        }
    }

    /**
     * Colors only the value part. For example, the label "费用：" (3 characters) with the value "50元"
     * gives a span from 3 to 6, leaving the label in its default color.
     */
    private SpannableString generateColorSpannableText(String firstStr, String secondStr,int color) {
        SpannableString string = new SpannableString(firstStr + secondStr);
        CharacterStyle charaStyle = new ForegroundColorSpan(getResources().getColor(color));
        string.setSpan(charaStyle, firstStr.length(), string.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }
    /**
     * Maps points to a bar fill. At 0 points it gives 0.3, at 20 points 1 − 0.7/1.5 ≈ 0.53, and
     * for zero or more points it stays below 1 while rising toward it.
     */
    public double generateProgress(double progress){
       return 1 - 0.7*Math.pow(1.5,-0.05*progress);
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // True while the last item is fully on screen; checked when scrolling stops.
        boolean isLastRow = false;
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                int mItemCount = mLayoutManager.getItemCount();  //获取条目总数
                int mLastCompletely = mLayoutManager
                        .findLastCompletelyVisibleItemPosition(); //获取最后一个视图的位置
                // With 20 items, for example, the last fully visible position must be 19.
                if (mItemCount == mLastCompletely+1) { //判断最后一个视图的位置是否是统计的位置
                    isLastRow = true;
                } else {
                    isLastRow = false;
                }
            } else {
                isLastRow = false;
            }
        }
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads the next page only when more rows remain, no request is in flight, and the
                // user has stopped with the last row fully visible. isLastRow is then reset so the
                // same stop does not trigger a second load.
                if(continueLoad && !loading && isLastRow && newState == RecyclerView.SCROLL_STATE_IDLE){
                    getPerformanceList();
                    isLastRow = false;
                }
        }
    };

    @Override
    public void onNetError() {
        getPerformanceList();
    }
}
