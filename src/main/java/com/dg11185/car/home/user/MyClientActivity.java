/*
 * Shows the signed-in manager's bound clients in a paged, searchable list, with a manager panel
 * above it that slides away as the list scrolls. Every load goes through getClientList, which
 * posts a request for curPage. On reply it either replaces the list (page 1) or appends to it.
 * Pull-to-refresh, typing, the clear button and scrolling to the last row each reset or advance
 * curPage before calling it. listSeq, bumped on every page-1 request, lets replies from an older
 * batch be dropped, and continueLoad stops paging once the list holds totalNum entries.
 */
package com.dg11185.car.home.user;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.UserData;
import com.dg11185.car.db.bean.BindUser;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.user.MyBindUserIn;
import com.dg11185.car.net.user.MyBindUserOut;
import com.dg11185.car.util.Tools;
import com.dg11185.ui.QrCodeDialog;

import java.util.ArrayList;
import java.util.List;

public class MyClientActivity extends BaseSwipeBackActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, TextWatcher, Tools.OnNetCheckListener{

    private ImageView titleBarReturn; //返回按钮
    private TextView titleBarTitle; //页面标题
    private ImageView titleBarClear; //清除输入框按钮

    //管理员信息
    private RelativeLayout managerInfo; //管理员信息面板
    private TextView managerName; //管理员名字
    private TextView clientNum; //用户总数
    private TextView btnQrcode; //二维码
    /**
     * Current vertical offset of the manager panel in pixels, kept between -mQuickFieldHeight
     * (fully hidden) and 0 (fully shown); reset to 0 whenever a first page arrives.
     */
    private int mFinalScrolled = 0;

    //顶部搜索框
    private EditText btnSearch; //输入框

    //绑定的客户列表
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView clientList;

    //管理员id
    private int managerId;
    //记录当前页
    private int curPage;
    //列表批次（每次从第1页重新请求时加一），旧批次的回复不再处理
    private int listSeq;

    /**
     * Distance in pixels the panel can slide up, taken from 70dp; on a screen with density 2 that
     * is 140.
     */
    private int mQuickFieldHeight;
    private TranslateAnimation anim;
    /**
     * Used only on API 11 and below, where the panel moves by TranslateAnimation instead of
     * setTranslationY; it records where the last animation left the panel, so each direction
     * animates once.
     */
    private boolean hidden = false;

    private List<BindUser> clientContentList; //绑定的客户列表
    private ClientAdapter clientAdapter;
    /**
     * Whether reaching the last row may request another page; set true whenever paging restarts at
     * page 1, and false once the loaded count reaches the server total.
     */
    private boolean continueLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_client;
    }

    public void initView(){
        //获取标题栏控件
        titleBarReturn = (ImageView)findViewById(R.id.title_bar_return);
        titleBarTitle = (TextView)findViewById(R.id.title_bar_title);
        btnSearch = (EditText)findViewById(R.id.btn_search);
        titleBarClear = (ImageView)findViewById(R.id.title_bar_clear);

        managerInfo = (RelativeLayout)findViewById(R.id.manager_info);
        managerName = (TextView)findViewById(R.id.manager_name);
        clientNum = (TextView)findViewById(R.id.client_num);
        btnQrcode = (TextView)findViewById(R.id.btn_qrcode);

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
        clientList = (RecyclerView)findViewById(R.id.client_list);

        //设置标题
        titleBarReturn.setOnClickListener(this);
        titleBarTitle.setText("我的客户");

        //输入框
        titleBarClear.setOnClickListener(this);
        btnSearch.addTextChangedListener(this);
        btnQrcode.setOnClickListener(this);

        //设置焦点
        clientList.requestFocus();

        //获取当前用户的managerId
        managerId = UserData.getInstance().managerId;

        //设置刷新栏的颜色渐变
        swipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.user_icon_5,
                R.color.user_icon_2, R.color.user_icon_7);
        //设置下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1 with the current search text, so the request opens
                // a new batch and its reply replaces the list.
                curPage = 1;
                continueLoad = true;
                String keyWord = btnSearch.getText().toString();
                getClientList(managerId, keyWord);
            }
        });

        //初始化参数
        mQuickFieldHeight = (int)Tools.dp2px(this, 70);
        // These must be set before initBindUserView builds the adapter on clientContentList, and
        // before the first getClientList reads curPage.
        curPage = 1;
        continueLoad = true;
        clientContentList = new ArrayList<BindUser>();

        //初始化绑定数据
        initBindUserView();

        //获取数据
        getClientList(managerId, null);
    }

    public void initBindUserView(){
        clientAdapter = new ClientAdapter(this, clientContentList);
        clientList.setAdapter(clientAdapter);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(this);
        clientList.setLayoutManager(linearLayoutManager);
        clientList.addItemDecoration(new DividerItemDecoration(this, 1, 1));
        clientList.addOnScrollListener(scrollListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_bar_clear:
                btnSearch.setText("");
                InputMethodManager inputmanger = (InputMethodManager)getSystemService
                        (INPUT_METHOD_SERVICE);
                inputmanger.showSoftInput(btnSearch, InputMethodManager.SHOW_FORCED);
                // setText above also fires onTextChanged, which resets curPage to 1 and sends an
                // empty-string request. This page-1 call then bumps listSeq again, so that earlier
                // reply is dropped. Only this null-keyword reply refreshes the total.
                getClientList(managerId, null);
                break;
            case R.id.btn_qrcode:
                new QrCodeDialog(this, "营销名片", "managerPhone", UserData.getInstance().tel).show();
                break;
            case R.id.title_bar_return:
                finish();
                break;

            default:
                break;
        }
    }

    /*
        设置管理员信息
     */
    public void setManagerInfo(int userNum){
        managerName.setText(UserData.getInstance().name);
        clientNum.setText("客户总数：" + userNum);
    }

    /*
        获取客户列表数据
     */
    public void getClientList(int managerId, String keyWord){
        MyBindUserIn myBindUserIn = new MyBindUserIn(managerId, keyWord, curPage, -1);
        // The page and batch are copied into finals so the callback judges its reply by what it
        // was sent for, not by fields that later requests change.
        final int page = curPage;
        // Only page-1 requests open a new batch; later pages share the batch of the page-1 load
        // they extend. Example: typing "a" then "ab" sends page-1 requests with seq 5 and 6; if
        // the "a" reply comes last, 5 != 6 and it is dropped.
        if (page == 1) {
            listSeq++;
        }
        final int seq = listSeq;
        myBindUserIn.setActionListener(new HttpIn.ActionListener<MyBindUserOut>() {
            @Override
            public void onSuccess(MyBindUserOut result) {

                // The spinner is stopped, and the total may be updated, before the batch check, so
                // stale replies still do both.
                swipeRefreshLayout.setRefreshing(false);

                if (keyWord == null){
                    setManagerInfo(result.totalNum);
                }
                // A response to a list that was since reloaded from page 1 is ignored.
                if (seq != listSeq){
                    return;
                }

                if (result.getBindUserList().size() > 0) {
                    if (page == 1){
                        Tools.showLog(getClass() + " reset true");
                        // A new first page shows the list from its top, so the manager panel is
                        // put back fully in view.
                        mFinalScrolled = 0;
                        managerInfo.setTranslationY(mFinalScrolled);
                        Tools.showLog("trans" + -mFinalScrolled);
                        // The field now refers to the reply's list, so later pages are appended to
                        // the same list handed to resetData.
                        clientContentList = result.getBindUserList();
                        clientAdapter.resetData(clientContentList);
                    }else{
                        clientContentList.addAll(result.getBindUserList());
                        clientAdapter.notifyDataSetChanged();
                    }
                    // For example, with totalNum 25 and pages of 10, the list reaches 25 after
                    // page 3 and paging stops.
                    if (clientContentList.size() >= result.totalNum){
                        continueLoad = false;
                    }
                } else {
                    // An empty reply, whatever its page, shows a toast and empties the shown list.
                    Tools.showToast("没有该用户");
                    clientContentList = new ArrayList<BindUser>();
                    clientAdapter.resetData(clientContentList);
                }

            }

            @Override
            public void onFailure(String errInfo) {
                Tools.showToast(errInfo);
                swipeRefreshLayout.setRefreshing(false);
                if (seq != listSeq){
                    return;
                }
                // The failed page is stepped back, so the next scroll to the bottom asks for it
                // again. A stale failure leaves curPage alone, since a newer batch has already
                // reset it.
                curPage--;
            }
        });
        HttpClient.post(myBindUserIn);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit, clearing included, restarts from page 1 with the new text. An empty box
        // sends "" rather than null, so its reply does not update the total.
        curPage = 1;
        continueLoad = true;
        String keyWord = s.toString();

        if (keyWord.length() > 0){
            titleBarClear.setVisibility(View.VISIBLE);
        }else if (keyWord.length() == 0){
            titleBarClear.setVisibility(View.GONE);
        }

        getClientList(managerId, keyWord);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Does two jobs on each scroll: it notes whether the last item is fully visible, for paging,
     * and it slides the manager panel by the scroll distance.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        boolean isLastRow = false;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // 判断最后一个完整可见的item是否为列表的最后一项
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager){
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int mItemCount = mLayoutManager.getItemCount();
                int mLastCompletely = mLayoutManager.findLastCompletelyVisibleItemPosition();
                // True when the last fully visible position is the final index; for example, with
                // 20 items it must be 19.
                isLastRow = mItemCount == mLastCompletely + 1;
            }else{
                isLastRow = false;
            }

            if (dy > 0){
                // Old platforms run a fixed 250 ms slide of the whole height, once per direction,
                // instead of following the finger.
                if (Build.VERSION.SDK_INT <= 11){
                    if (!hidden){
                        anim = new TranslateAnimation(0.0F, 0.0F, 0.0F, -mQuickFieldHeight);
                        anim.setFillAfter(true);
                        anim.setDuration(250);
                        managerInfo.startAnimation(anim);
                        hidden = true;
                    }
                }else{
                    // Moves the panel up by dy and clamps it at the full height. With a height of
                    // 140 and an offset of -100, dy 60 gives -160, which is clamped to -140; a dy
                    // larger than the height jumps straight to hidden.
                    if (-mFinalScrolled < mQuickFieldHeight){
                        if (dy > mQuickFieldHeight){
                            mFinalScrolled = -mQuickFieldHeight;
                        }else{
                            mFinalScrolled = mFinalScrolled + -dy;
                        }
                        if (-mFinalScrolled >= mQuickFieldHeight){
                            mFinalScrolled = -mQuickFieldHeight;
                        }
                        managerInfo.setTranslationY(mFinalScrolled);
                        Tools.showLog("trans" + mFinalScrolled);
                    }
                }
            }else if (dy < 0){
                if (Build.VERSION.SDK_INT <= 11){
                    if (hidden){
                        anim = new TranslateAnimation(0.0F, 0.0F, -mQuickFieldHeight, 0.0F);
                        anim.setFillAfter(true);
                        anim.setDuration(250);
                        managerInfo.startAnimation(anim);
                        hidden = false;
                    }
                }else{
                    // Scrolling back down moves the panel toward 0 by -dy and caps it there; for
                    // example, -140 with dy -50 gives -90.
                    if (mFinalScrolled < 0){
                        if (dy < -mQuickFieldHeight){
                            mFinalScrolled = 0;
                        }else{
                            mFinalScrolled = mFinalScrolled + -dy;
                        }
                        if (mFinalScrolled >= 0){
                            mFinalScrolled = 0;
                        }
                        managerInfo.setTranslationY(mFinalScrolled);
                        Tools.showLog("trans" + mFinalScrolled);
                    }
                }
            }

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Asks for the next page only when scrolling has stopped with the last row in view and
            // more data remains. isLastRow is cleared so a second idle event cannot request
            // another page before the list scrolls again.
            if (continueLoad && isLastRow && newState == RecyclerView.SCROLL_STATE_IDLE) {
                curPage++;
                getClientList(managerId, btnSearch.getText().toString());
                isLastRow = false;
            }
        }
    };

    @Override
    public void onNetError() {
        // Repeats the request for the current curPage with whatever the search box now holds.
        getClientList(managerId, btnSearch.getText().toString());
    }
}
