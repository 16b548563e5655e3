/*
 * Shows one car's spending for one month in three tabs: a grouped bill list, a category pie chart
 * with a ring of shares, and a line chart of monthly totals. It also lets the user add records by
 * form or by voice. The viewed month lives in calendar and the chosen car in the static
 * RecordData. Each fetch method posts a request, caches its result in RecordData, and asks
 * myHandler to redraw only when its own tab is showing. Month arrows, picking a car in the top
 * sheet, returning activities and net retries rerun getRecordList, getReportData and
 * getReportMonthData. A background thread animates the ring and total through myHandler, while a
 * Baidu location client keeps CityData's coordinates current for voice-added records.
 */
package com.dg11185.car.record;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dg11185.car.Constants;
import com.dg11185.car.MainActivity;
import com.dg11185.car.MainApp;
import com.dg11185.car.R;
import com.dg11185.car.data.CityData;
import com.dg11185.car.data.RecordData;
import com.dg11185.car.data.UserData;
import com.dg11185.car.data.event.UserChangeEvent;
import com.dg11185.car.data.listener.UserChangeListener;
import com.dg11185.car.db.bean.Car;
import com.dg11185.car.db.bean.City;
import com.dg11185.car.db.dao.CityDao;
import com.dg11185.car.home.car.CarEditActivity;
import com.dg11185.car.home.user.LoginActivity;
import com.dg11185.car.net.BaseHttpIn;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.bean.RecordGroup;
import com.dg11185.car.net.record.RecordAddHttpIn;
import com.dg11185.car.net.record.RecordAddHttpOut;
import com.dg11185.car.net.record.RecordListHttpIn;
import com.dg11185.car.net.record.RecordListHttpOut;
import com.dg11185.car.net.record.RecordReportHttpIn;
import com.dg11185.car.net.record.RecordReportHttpOut;
import com.dg11185.car.net.record.ReportByMonthAmountHttpIn;
import com.dg11185.car.net.record.ReportByMonthAmountHttpOut;
import com.dg11185.car.record.adapter.BillExpandAdapter;
import com.dg11185.car.record.adapter.ReportAdapter;
import com.dg11185.car.record.adapter.ReportGridAdapter;
import com.dg11185.car.record.bean.ReportBean;
import com.dg11185.car.record.ifytek.TtsHelper;
import com.dg11185.car.util.Logger;
import com.dg11185.car.util.MonthAxisFormatter;
import com.dg11185.car.util.ShareUtil;
import com.dg11185.car.util.SortByTypeMoney;
import com.dg11185.car.util.Tools;
import com.dg11185.ui.CarProgressDialog;
import com.dg11185.ui.CityPopWindow;
import com.dg11185.ui.FirstVoiceDialog;
import com.dg11185.ui.RecognizerDialog;
import com.dg11185.ui.RoundProgressBar;
import com.dg11185.ui.ScrollGridView;
import com.dg11185.ui.ScrollListView;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.brilenex.android.topsheet.TopSheetBehavior;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Also listens for user changes from UserData, registered in onCreate and removed in onDestroy,
 * and for net-check retries through onNetError.
 */
public class RecordFragment extends Fragment implements View.OnClickListener, UserChangeListener, Tools.OnNetCheckListener {
    private LineChart mChart2;
    private PieChart mChart;
    private ScrollGridView gridView;
    private ExpandableListView expandableListView;
    private ScrollListView scrollListView;
    private LinearLayout layout1;
    private LinearLayout layout2;
    private FrameLayout loadMore;
    private RoundProgressBar mRoundProgressBar;

    private CheckedTextView title;
    private TextView month_cost;
    private TextView month_date;
    private TextView emptyView;
    private ProgressBar mProgressBar;
    private ImageView month_right;

    private ReportAdapter reportAdapter;
    private ReportGridAdapter reportGridAdapter;
    private BillExpandAdapter adapter;
    private List<TextView> titleList;
    private List<TextView> noticeList;
    private List<Car> carList;
    private List<ReportBean> annualList;
    private List<String> groupData1;
    private CityPopWindow popWindow;
    private Typeface tf;
    /**
     * Holds the month being viewed; format() and the month arrows read and move it, while year and
     * month below keep the month the view was created in as the upper bound for the right arrow.
     */
    private Calendar calendar;
    private int year;
    private int month;
    /**
     * Total spending of the viewed month, set by setReportView and read by myHandler to print the
     * amount and by the pie chart's center text.
     */
    private double total_money;
    /**
     * Message codes for myHandler: REFRESH prints a partial amount at each animation step,
     * REFRESH_TEXT prints the full amount when the animation is skipped.
     */
    private static final int REFRESH = 8;
    private static final int REFRESH_TEXT=9;
    private static int RECORD_AUDIO_PERMISSION_REQUEST_CODE=100;
    public MyLocationListener myListener = new MyLocationListener();
    /**
     * Selected tab: 0 bill groups, 1 category pie chart, 2 monthly line chart; fetch callbacks
     * redraw only the tab matching it.
     */
    private int tabIndex = 0;
    /**
     * Ring animation progress from 0 to 100, written by the animation thread and read by myHandler
     * when it formats the partial amount.
     */
    private int progress = 0;
    /**
     * Parallel arrays for the ring: segment lengths in even percentage units and their colors,
     * both built by setPercentAnimation.
     */
    private int[] colorLength=null;
    private int[] colorValue=null;
    private TtsHelper mTtsHelper;
    /**
     * True once TTS reports it finished speaking; myHandler uses it to decide whether the save
     * confirmation can be spoken right away.
     */
    private boolean speak_complete = false;
    private String str_speak_after_complete = "";
    private Boolean isLoadMore = false;
    private ImageView btnAnnual;//年度账单
    private RecognizerDialog mRecognizerDialog;
    private FirstVoiceDialog mFirstVoiceDialog;
    private LocationClient mLocClient;
    private View rootView = null;
    private TopSheetBehavior topSheetBehavior = null;
    private View outSide = null;
    /**
     * Set false by closeTopSheet so the collapse callback does not toggle the title a second time.
     */
    private boolean isCloseable = true;
    /**
     * Whether the latest category report differs from the cached one; when false, startAnimation
     * can show the final ring without replaying it.
     */
    private boolean isListChange = true;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registers first so car deletions are seen for the whole life of the fragment; onDestroy
        // removes the listener again.
        UserData.getInstance().addEventListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onUserChanged(int eventType, JSONObject jsonObject) {
        switch (eventType) {
            case UserChangeEvent.CAR_DELETE:
                // When a car is deleted, cached record data is cleared if the selected car is no
                // longer in the user's garage.
                if (RecordData.carNumber != null && UserData.getInstance().getCar(RecordData.carNumber) == null) {
                    RecordData.clear();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_record, container, false);
        title = (CheckedTextView) rootView.findViewById(R.id.title_bar_title);
        // With no car the title shows the tab name; otherwise the first car becomes the selection
        // if none was chosen yet, so later fetches have a car number.
        if (UserData.getInstance().garage.size() == 0) {
            title.setText(R.string.tab_record);
        } else {
            if (RecordData.carNumber == null) {
                title.setText(UserData.getInstance().garage.get(0).license);
                RecordData.carNumber=UserData.getInstance().garage.get(0).license;
            } else {
                title.setText(RecordData.carNumber);
            }
        }
        title.setOnClickListener(this);
        TextView  footprintTv = (TextView) rootView.findViewById(R.id.title_bar_zuji);
        footprintTv.setOnClickListener(this);
        ImageView action = (ImageView) rootView.findViewById(R.id.title_bar_action_image);
        action.setOnClickListener(this);

        // Both the viewed month (calendar) and the upper bound (year, month) start at the current
        // month; initView needs calendar set before it runs.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Wires all views and listeners, collapses the car sheet, loads data through initUser, starts
     * location updates, then either shows the first-use voice help or loads cached data through
     * getData. The order matters: initUser and getData use the views found here, and title must
     * already be found by onCreateView before initUser writes to it.
     */
    public void initView(final View rootView) {
        layout1 = (LinearLayout) rootView.findViewById(R.id.record_layout1);
        layout2 = (LinearLayout) rootView.findViewById(R.id.record_layout2);
        mChart = (PieChart) rootView.findViewById(R.id.record_chart);
        scrollListView = (ScrollListView) rootView.findViewById(R.id.record_report_list);
        mChart2 = (LineChart) rootView.findViewById(R.id.record_chart2);
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        mProgressBar = (ProgressBar)rootView.findViewById(R.id.progress_view);
        gridView = (ScrollGridView) rootView.findViewById(R.id.record_gridview_report);
        btnAnnual = (ImageView) rootView.findViewById(R.id.btn_annual);
        expandableListView = (ExpandableListView) rootView.findViewById(R.id.record_expandablelistview);
        expandableListView.setGroupIndicator(null); //去掉默认箭头
        month_cost = (TextView) rootView.findViewById(R.id.record_month_cost);
        month_date = (TextView) rootView.findViewById(R.id.record_month_date);
        loadMore = (FrameLayout) rootView.findViewById(R.id.record_load_more);
        mRoundProgressBar = (RoundProgressBar)rootView.findViewById(R.id.roundProgressBar);
        month_date.setText(calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1)); //月份从0开始
        titleList = new ArrayList<>();
        noticeList = new ArrayList<>();
        titleList.add((TextView) rootView.findViewById(R.id.record_detail_tv));
        titleList.add((TextView) rootView.findViewById(R.id.record_categroy_tv));
        titleList.add((TextView) rootView.findViewById(R.id.record_month_tv));
        noticeList.add((TextView) rootView.findViewById(R.id.record_detail_notice));
        noticeList.add((TextView) rootView.findViewById(R.id.record_categroy_notice));
        noticeList.add((TextView) rootView.findViewById(R.id.record_month_notice));

        // Tabs are matched by position: index i in titleList and in noticeList is tab i, which
        // setTabNotice relies on.
        for (int i = 0; i < titleList.size(); i++) {
            titleList.get(i).setOnClickListener(this);
        }
        month_right = (ImageView) rootView.findViewById(R.id.record_month_right);
        btnAnnual.setOnClickListener(this);
        rootView.findViewById(R.id.record_add_one).setOnClickListener(this);
        rootView.findViewById(R.id.record_month_left).setOnClickListener(this);
        rootView.findViewById(R.id.record_load_more).setOnClickListener(this);
        month_right.setOnClickListener(this);
        final View record_quick_add = rootView.findViewById(R.id.record_quick_add);
        final View btn_voice_record = rootView.findViewById(R.id.btn_voice_record);
        record_quick_add.setOnClickListener(this);
        btn_voice_record.setOnClickListener(this);
        tabIndex = 0;

        outSide = rootView.findViewById(R.id.top_sheet_touch_outside);
        outSide.setVisibility(View.GONE);
        View sheet = rootView.findViewById(R.id.top_sheet);
        topSheetBehavior = TopSheetBehavior.from(sheet);
        // Collapsed at start so the car list stays hidden until the title is tapped.
        topSheetBehavior.setState(TopSheetBehavior.STATE_COLLAPSED);
        topSheetBehavior.setTopSheetCallback(new TopSheetBehavior.TopSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // A collapse not started by closeTopSheet, such as a drag or a tap on the overlay,
                // still has to hide the overlay and uncheck the title here; after closeTopSheet
                // the flag is false, so this only resets it to true.
                if (newState == TopSheetBehavior.STATE_COLLAPSED) {
                    if (isCloseable) {
                        if (outSide != null) {
                            outSide.setVisibility(View.GONE);
                        }
                        title.toggle();
                    }
                    isCloseable = true;
                } else if (newState == TopSheetBehavior.STATE_EXPANDED) {
                    // While expanded, the overlay catches taps outside the sheet and closes it
                    // through closeTopSheet.
                    outSide.setVisibility(View.VISIBLE);
                    outSide.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            closeTopSheet();
                        }
                    });
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        // Fetches all three data sets for the selected car before the location client and help
        // dialog are set up; with no car it only sets the title.
        initUser();
        //初始化baidu定位信息
        mLocClient = new LocationClient(getActivity());
        mLocClient.registerLocationListener(myListener); //注册监听函数
        //LocationClientOption为定位客户端的配置选项
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); //开启GPS
        option.setCoorType("bd09ll"); //设定返回数据的百度地图经纬度
        option.setScanSpan(500); //设置发起定位请求的间隔时间，单位毫秒
        mLocClient.setLocOption(option); //给定位客户端的对象设置定位参数
        mLocClient.start(); //开始定位

        // 如果是第一次使用语音记录，则显示帮助页面
        final Context context = getContext();
        // The help flag is written false right after the dialog is scheduled, so the help shows at
        // most once unless the preferences are cleared.
        SharedPreferences preferences = context.getSharedPreferences("COM.DG11185.CAR.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        boolean isFirstUseVoiceRecord = preferences.getBoolean("IS_FIRST_VOICE_RECORD_USE", true);
        if (isFirstUseVoiceRecord) {
            final android.os.Handler handler = new android.os.Handler();
            // The dialog is posted 50 ms later on the main thread and attached to
            // record_quick_add's parent; on dismiss it loads data and then acts like a tap on
            // whichever button, manual or voice, the user chose in it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewGroup parent = (ViewGroup) record_quick_add.getParent();
                    mFirstVoiceDialog = new FirstVoiceDialog(getActivity(), R.style.record_dialog, parent);
                    mFirstVoiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            getData();
                            FirstVoiceDialog d = (FirstVoiceDialog) dialog;
                            if (d.record_type == FirstVoiceDialog.TEXT_RECORD) { //手动记账
                                record_quick_add.performClick();
                            } else if (d.record_type == FirstVoiceDialog.VOICE_RECORD) { //语音记账
                                btn_voice_record.performClick();
                            }
                        }
                    });
                    mFirstVoiceDialog.setCanceledOnTouchOutside(true);
                    mFirstVoiceDialog.show();
                }
            }, 50);
            preferences.edit().putBoolean("IS_FIRST_VOICE_RECORD_USE", false).apply();
        } else {
            getData();
        }
    }

    /**
     * Uses the RecordData cache for bills and categories when the viewed month matches the stored
     * one, fetching only what is missing, and refetches both when the month differs; the monthly
     * trend is fetched only if never cached. Without a logged-in user it draws the gray ring and
     * the current tab's empty state.
     */
    private void getData() {
        if (UserData.isEnable()) {

            if (!isTimeChanged()) { // 在账单界面的时间没有发生变化，首先读取查看过的故有数据
                if (RecordData.recordGroup == null) {
                    getRecordList();
                } else {
                    setRecordView(RecordData.recordGroup);
                }
                if (RecordData.reportList == null) {
                    getReportData();
                } else {
                    setReportView(RecordData.totalMoney);
                }

            } else { //在该界面,时间已经被改变，重新获取数据
                getRecordList();
                getReportData();
            }
            if (RecordData.reportMonthList == null) {
                getReportMonthData();
            }
        } else {
            //如果没有登录或者获取列表时返回未登陆的提示
            startAnimation();
            refreshView();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the audio permission request is handled; the dialog shown on grant is the one built
        // in onClick just before the request. A denial or an empty result array shows a toast.
        if (requestCode == RECORD_AUDIO_PERMISSION_REQUEST_CODE && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) { //同意打开录音的权限
            mRecognizerDialog.show();
        } else {
            Tools.showToast("没有录音权限");
        }
    }

    /**
     * Stored year and month both 0 means no month was ever navigated to, which counts as
     * unchanged. Example: after stepping back one month RecordData holds that earlier month, so a
     * newly created view, whose calendar is at the current month, sees a change and refetches
     * instead of showing the cached month.
     */
    public boolean isTimeChanged() {
        //记录过时间 并且 与当前时间不同
        return ( (RecordData.year != 0 || RecordData.month != 0) &&
                (RecordData.year != calendar.get(Calendar.YEAR) || RecordData.month != calendar.get(Calendar.MONTH)) );
    }

    /**
     * Fetches the bill groups of the viewed month for the current car. Without login or a car
     * number it only hides the empty view and returns.
     */
    public void getRecordList() {
        emptyView.setVisibility(View.GONE);
        if (!UserData.isEnable() || RecordData.carNumber == null) {
            return;
        }
        setProgress(true);
        // The period is the viewed month as yyyyMM from format().
        final RecordListHttpIn in = new RecordListHttpIn(UserData.getInstance().id, format());
        if (RecordData.carNumber != null) {
            in.addData("carNumber", RecordData.carNumber, true);
        }
        in.setActionListener(new HttpIn.ActionListener<RecordListHttpOut>() {
            @Override
            public void onSuccess(RecordListHttpOut result) {
                setProgress(false);
                RecordData.recordGroup = result.groups;
                setRecordView(result.groups);
                // Visibility is switched only by refreshView through message 1 while the bill tab
                // is active; other tabs pick the cached data up when selected.
                if (tabIndex == 0) {
                    myHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onFailure(String errInfo) {
                setProgress(false);
                startAnimation();
                expandableListView.setVisibility(View.INVISIBLE);
                // This fragment is passed as the net-check listener, so its onNetError can refetch
                // all three data sets.
                Tools.checkNetStatus(getActivity(), errInfo, emptyView, RecordFragment.this);
            }
        });
        HttpClient.post(in);
    }


    /**
     * Builds a new adapter over list and expands the first group; it expects
     * RecordData.recordGroup to be non-null, which both callers ensure by caching the list first
     * or by passing the cached one.
     */
    public void setRecordView(List<RecordGroup> list){

            // An empty list hides the list view on the bill tab; refreshView later decides what
            // shows instead.
            if(list.size()==0 && tabIndex==0){
                expandableListView.setVisibility(View.GONE);

            }
            // Seven or more groups show the load-more footer, but only on the bill tab.
            if (list.size() >= 7 && tabIndex==0) {
                loadMore.setVisibility(View.VISIBLE);
            }
            else {
                loadMore.setVisibility(View.GONE);
            }
            adapter = new BillExpandAdapter(getActivity(), list);
            expandableListView.setAdapter(adapter);

            /**
             点击跳进到详情列表
             */
            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                    //第一个参数是父控件，代表ExpandableListView，第二个参数是发生点击的子元素视图，第三个参数见名知意，父表项位置，第四个参数解释同上，第五个就解释了。
                    Intent intent = new Intent(getActivity(), GasUpActivity.class);
                    // The clicked child record is handed to GasUpActivity; request code 205 makes
                    // onActivityResult refetch all data after an OK return.
                    intent.putExtra("record",adapter.getChild(groupPosition,childPosition));
                    startActivityForResult(intent, 205);

                    return true;
                }
            });
            if (RecordData.recordGroup.size() >0) {
                expandableListView.expandGroup(0); //默认展开第一组
            }

    }

    //获取当月的分类报表
    public void getReportData() {
        // Fetches the viewed month's category totals and compares them with the cached ones, so
        // startAnimation knows whether to replay the ring.
        emptyView.setVisibility(View.GONE);
        if (!UserData.isEnable() || RecordData.carNumber == null) {
            return;
        }

        setProgress(true);
        final RecordReportHttpIn in = new RecordReportHttpIn(UserData.getInstance().id, format());
        if (RecordData.carNumber != null) {
            in.addData("carNumber", RecordData.carNumber, true);
        }
        in.setActionListener(new HttpIn.ActionListener<RecordReportHttpOut>() {
            @Override
            public void onSuccess(RecordReportHttpOut result) {
                setProgress(false);
                // With no cached list, on the first load, isListChange keeps its current value.
                // Lists count as equal only with the same total and the same type ids and amounts
                // in the same order.
                if (RecordData.reportList != null && result.list != null) { //判断前后list是否有改变
                    if (RecordData.totalMoney == result.totalMoney && compareReportList(RecordData.reportList, result.list)) {
                        isListChange = false;
                    } else {
                        isListChange = true;
                    }
                }

                // 更新全局数据
                RecordData.reportList = result.list;
                // Caching before setReportView is required because setPercentAnimation and the
                // grid adapter read RecordData.reportList, not the result.
                RecordData.totalMoney = result.totalMoney;
                setReportView(RecordData.totalMoney);

                // Message 2 redraws through refreshView only while the category tab is active.
                if (tabIndex == 1) {
                    myHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(String errInfo) {
                setProgress(false);
                startAnimation();
                layout1.setVisibility(View.GONE);
                Tools.checkNetStatus(getActivity(), errInfo, emptyView, RecordFragment.this);
            }
        });
        HttpClient.post(in);
    }

    /**
     * Fetches the category report for the whole viewed year, passing the year alone as the period,
     * and opens AnnualActivity with it. The annual button stays disabled and a progress dialog
     * shows until the request ends, in both success and failure.
     */
    public void getAnnualReportData(){
        if (!UserData.isEnable() || RecordData.carNumber == null) {
            return;
        }
        RecordData.annualTotalMoney = 0;
        annualList = null;

        final RecordReportHttpIn in = new RecordReportHttpIn(UserData.getInstance().id, calendar.get(Calendar.YEAR) + "");

        if (RecordData.carNumber != null) {
            in.addData("carNumber", RecordData.carNumber, true);
        }
        btnAnnual.setEnabled(false);
        final CarProgressDialog dialog = CarProgressDialog.show(getContext(), null, "查询年度账单...");
        in.setActionListener(new HttpIn.ActionListener<RecordReportHttpOut>() {
            @Override
            public void onSuccess(RecordReportHttpOut result) {
                btnAnnual.setEnabled(true);
                // An empty year shows a toast instead of opening an empty report.
                if (result.list.size() > 0) {
                    dialog.dismiss();
                    annualList = result.list;
                    RecordData.annualTotalMoney = result.totalMoney;

                    Intent intent = new Intent(getActivity(), AnnualActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("year", calendar.get(Calendar.YEAR));
                    bundle.putDouble("annualTotalMoney", RecordData.annualTotalMoney);
                    // The list is put into the bundle as Serializable, so it must be a
                    // serializable list holding serializable beans.
                    bundle.putSerializable("annualList", (Serializable) annualList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    dialog.dismiss();
                    Tools.showToast("您该年度没有任何花费");
                }
            }

            @Override
            public void onFailure(String errInfo) {
                btnAnnual.setEnabled(true);
                dialog.dismiss();
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    /**
     * Stores the total for the amount display and pie center, rebuilds the ring segments and
     * starts their animation, then fills the category grid from the cache.
     */
    public void setReportView(double totalMoney){
        total_money = totalMoney;
        setPercentAnimation();
        reportGridAdapter = new ReportGridAdapter(getActivity(), RecordData.reportList);
        gridView.setAdapter(reportGridAdapter);
    }

    /**
     * Turns the proportion strings of RecordData.reportList into whole ring segments that are
     * multiples of 2, using largest remainders to keep the original total. Each value is cut down
     * to an even number and the entries with the biggest cut-offs get 2 back. Example: 37.5, 33.3
     * and 29.2 leave remainders 1.5, about 1.3 and 1.2, summing to about 4; (4 + 1) / 2 gives 2
     * bumps, so 36, 32 and 28 become 38, 34 and 28, totalling 100.
     */
    public void setPercentAnimation(){
        //动画处理逻辑
        List<Double> reports = new ArrayList<Double>();
        List<Integer> colorList = new ArrayList<Integer>();
        List<Double> temp = new ArrayList<Double>();
        double number = 0;
        for(ReportBean bean : RecordData.reportList){
            // The last character of each proportion is dropped before parsing; colors come from
            // RecordData.colorMap by type id, in the same order as the values.
            reports.add(Double.parseDouble(bean.proportion.substring(0,bean.proportion.length()-1)));
            colorList.add(RecordData.colorMap.get(bean.typeId));
        }
        for(double t: reports){
            temp.add(t % 2);
            number += t % 2;
        }
        // Number of entries to round up by 2: half the summed remainders, rounded to nearest by
        // the + 1 before the integer cut.
        int temp2 = (int)((number + 1) / 2);//N
        int[] indexs = new int[temp2];//N
        for(int k = 0 ;k < temp2;k++){
            indexs[k] = -1;
        }
        // Each pass picks the largest remainder not yet chosen, checked with checkValue; only
        // remainders above 0 can be picked.
        for(int i = 0;i < temp2;i++){
            double max = 0;
            for(int j = 0;j < temp.size();j++){
                if(temp.get(j) > max && checkValue(indexs,j)){
                    max = temp.get(j);
                    indexs[i] = j;//没有的话默认-1
                }
            }
        }

        for (int i = 0; i < temp.size(); i++) {
            reports.set(i, reports.get(i) - temp.get(i));
        }
        for (int i = 0; i < indexs.length; i++) {
            reports.set(indexs[i], reports.get(indexs[i]) + 2);
        }
        // Segments that end at 0 are removed together with their colors so the ring draws no empty
        // slice; the index only advances when nothing was removed.
        for(int i = 0 ;i <reports.size();){
            if(reports.get(i)==0){
                reports.remove(i);
                colorList.remove(i);
                continue;
            }
            i++;
        }
        colorLength = new int[reports.size()];
        colorValue = new int[reports.size()];

        for (int i = 0; i < reports.size(); i++) {
            colorLength[i] = (int)((double) reports.get(i));
            colorValue[i] = colorList.get(i);
        }
        startAnimation();
    }

    /**
     * Runs the ring animation on a new thread. With no login or no segments it draws one gray full
     * segment. If the report is unchanged and MainActivity.getIsRecord() is true, it jumps to 100
     * and posts REFRESH_TEXT for the full total. Otherwise it clears isListChange, sets the
     * activity flag, and raises progress by 2 every 30 ms, 50 steps or about 1.5 seconds, posting
     * REFRESH each time so the amount counts up with the ring.
     */
    public void startAnimation(){
        Tools.showLog("isListChange "+ isListChange);
        // Reset before the thread starts so the loop counts up from 0 again.
        progress = 0;
        new Thread(new Runnable(){
            @Override
            public void run() {
                if (!UserData.isEnable() || colorLength==null || colorValue==null  ||colorLength.length<=0 || colorValue.length<=0){
                    mRoundProgressBar.setColorLength(new int[] {100}, new int[]{Color.GRAY});
                }
                else {
                    mRoundProgressBar.setColorLength(colorLength, colorValue);
                }
                if (!isListChange && ((MainActivity)getActivity()).getIsRecord()) {
                         mRoundProgressBar.setProgress(100);
                        Message msg=new Message();
                        msg.what=REFRESH_TEXT;
                        myHandler.sendMessage(msg);

                }
                else {
                    isListChange = false;
                    ((MainActivity)getActivity()).setIsRecord(true);
                    while (progress < 100){
                        progress+=2;
                        mRoundProgressBar.setProgress(progress);
                        Message msg=new Message();
                        msg.what=REFRESH;
                        myHandler.sendMessage(msg);
                        try {
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Returns false when j is already among the chosen indices, so no entry is rounded up twice;
     * unfilled slots hold -1 and never match a real index.
     */
    public boolean checkValue(int[] indexs,int j){
        for(int i = 0 ;i <indexs.length;i++){
            if(indexs[i] == j)//当前值已经在前n大的里了
                return false;
        }
        return true;
    }

    /**
     * Fetches monthly totals for the selected car, a request that carries no month from calendar,
     * and caches the list and its maximum, which becomes the line chart's y-axis top.
     */
    public void getReportMonthData() {
        emptyView.setVisibility(View.GONE);

        if (!UserData.isEnable() || RecordData.carNumber == null) {
            return;
        }

        setProgress(true);
        final ReportByMonthAmountHttpIn in = new ReportByMonthAmountHttpIn(UserData.getInstance().id, 6);
        if (RecordData.carNumber != null) {
            in.addData("carNumber", RecordData.carNumber, true);
        }
        in.setActionListener(new HttpIn.ActionListener<ReportByMonthAmountHttpOut>() {
            @Override
            public void onSuccess(ReportByMonthAmountHttpOut result) {
                setProgress(false);
                RecordData.reportMonthList = result.list;
                RecordData.max = result.max;
                // Message 3 redraws only while the monthly tab is active.
                if (tabIndex == 2) {
                    myHandler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onFailure(String errInfo) {
                setProgress(false);
                startAnimation();
                layout2.setVisibility(View.GONE);
                Tools.checkNetStatus(getActivity(), errInfo, emptyView, RecordFragment.this);
            }
        });
        HttpClient.post(in);
    }

    public void getMemoList2(){
    }

    /**
     * Zero-pads the month: March gives the year followed by 03, November the year followed by 11.
     * Calendar months start at 0, hence the + 1.
     */
    public String format() {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        return month < 10 ? year + "0" + month : "" + year + month;
    }

    /**
     * Same as format() with a zero-padded day appended, giving yyyyMMdd for the viewed date.
     */
    public String format2(){
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String dateString = ""+year;
        if(month<10){
            dateString += "0"+month;
        }else{
            dateString += month;
        }
        if(day<10){
            dateString += "0"+day;
        }else{
            dateString += day;
        }
        return dateString;
    }

    @Override
    public void onClick(View v) {
        // Most actions first require a logged-in user, sending others to LoginActivity with code
        // 102, and at least one car, sending others to CarEditActivity with code 101;
        // onActivityResult answers both codes with initUser so the screen reloads after login or
        // after adding a car.
        switch (v.getId()) {
            case R.id.title_bar_action_image:
                MenuMoreDialog menuMoreDialog = new RecordFragment.MenuMoreDialog(getActivity());
                menuMoreDialog.show();
                break;

            case R.id.record_quick_add:
                if (!UserData.isEnable()) {
                    Tools.showToast("没有登录,请先登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 102);
                } else {
                    if (UserData.getInstance().garage.size() == 0) {
                        Tools.showToast("没有添加车辆，请添加车辆");
                        Intent intent = new Intent(MainApp.getContext(), CarEditActivity.class);
                        startActivityForResult(intent, 101);
                    } else {
                        Intent intent = new Intent(getActivity(), AddRecordActivity.class);
                        startActivityForResult(intent, 202);
                    }
                }

                break;
            case R.id.btn_voice_record:
                if (!UserData.isEnable()) {
                    Tools.showToast("没有登录,请先登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 102);
                } else {
                    if (UserData.getInstance().garage.size() == 0) {
                        Tools.showToast("没有添加车辆，请添加车辆");
                        Intent intent = new Intent(MainApp.getContext(), CarEditActivity.class);
                        startActivityForResult(intent, 101);
                    } else {
                        // A new recognizer dialog is built on each tap; a recognized record is
                        // saved through addRecord and read back aloud by a new TtsHelper that
                        // reports its speech state to myHandler.
                        mRecognizerDialog = new RecognizerDialog(getActivity(), R.style.record_dialog);
                        mRecognizerDialog.setRecognizeFinishListener(new RecognizerDialog.OnRecognizeFinishListener() {
                            @Override
                            public void onSuccess(String type,int typeIndex, String money, String remarks) {
                                addRecord(typeIndex, money, remarks);
                                mTtsHelper = new TtsHelper(getActivity(), myHandler);
                                mTtsHelper.startSpeaking(type + money + "元");
                            }
                        });
                        // Without audio permission the dialog is shown later by
                        // onRequestPermissionsResult, which needs mRecognizerDialog assigned above
                        // first.
                        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                                !=PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                                    RECORD_AUDIO_PERMISSION_REQUEST_CODE);
                        } else {
                            mRecognizerDialog.show();
                        }
                    }
                }
                break;
            case R.id.btn_annual:
                if (!UserData.isEnable()) {
                    Tools.showToast("没有登录,请先登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 102);
                } else {
                    if (UserData.getInstance().garage.size() == 0) {
                        Tools.showToast("没有添加车辆，请添加车辆");
                        Intent intent = new Intent(MainApp.getContext(), CarEditActivity.class);
                        startActivityForResult(intent, 101);
                    } else {
                        getAnnualReportData();
                    }
                }
                break;
            case R.id.record_month_left:
                // Steps back one month and wraps January to December of the previous year. The day
                // is set to 1 first so a shorter earlier month cannot overflow into the next one.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                if (calendar.get(Calendar.MONTH) == Calendar.JANUARY) {
                    calendar.set(calendar.get(Calendar.YEAR) - 1, Calendar.DECEMBER, calendar.get(Calendar.DAY_OF_MONTH));
                } else {
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - 1, calendar.get(Calendar.DAY_OF_MONTH));
                }
                month_date.setText(calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1));
                // Storing the viewed month in RecordData lets isTimeChanged notice that cached
                // data belong to another month.
                RecordData.year = calendar.get(Calendar.YEAR);
                RecordData.month = calendar.get(Calendar.MONTH);

                getRecordList();
                getReportData();
                getReportMonthData();
                // Going back always leaves a later month to return to, so the right arrow
                // reappears.
                month_right.setVisibility(View.VISIBLE);
                break;
            case R.id.record_month_right:

                // The right arrow will not pass the month the view was created in. Example:
                // created at month index 5, viewing index 4 of the same year passes the check,
                // moves to 5, and then hides the arrow.
                if (calendar.get(Calendar.YEAR) >= year && calendar.get(Calendar.MONTH) >= month) {
                    Tools.showToast("已在当前月,下月已无记录");
                } else {
                    if (calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
                        calendar.set(calendar.get(Calendar.YEAR) + 1, Calendar.JANUARY, calendar.get(Calendar.DAY_OF_MONTH));
                    } else {
                        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                    }
                    month_date.setText(calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1));
                    RecordData.year = calendar.get(Calendar.YEAR);
                    RecordData.month = calendar.get(Calendar.MONTH);

                    getRecordList();
                    getReportData();
                    getReportMonthData();
                    if (calendar.get(Calendar.YEAR) >= year && calendar.get(Calendar.MONTH) >= month) {
                        month_right.setVisibility(View.GONE);
                    }
                }

                break;
            case R.id.record_add_one:
                if (!UserData.isEnable()) {
                    Tools.showToast("没有登录,请先登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 102);

                } else {
                    if (UserData.getInstance().garage.size() == 0) {
                        Tools.showToast("没有添加车辆，请添加车辆");
                        Intent intent = new Intent(MainApp.getContext(), CarEditActivity.class);
                        startActivityForResult(intent, 101);

                    } else {
                        // Code 201 refetches on return only when the add screen set
                        // RecordData.isUpdate.
                        Intent intent = new Intent(getActivity(), SelectRecordTypeActivity.class);
                        startActivityForResult(intent, 201);
                    }

                }
                break;

            case R.id.record_detail_tv:
                // Each tab tap stores the index, recolors titles and underlines, and switches
                // visibility from cached data without fetching anything.
                tabIndex = 0;
                setTabNotice(tabIndex);
                refreshView();
                break;
            case R.id.record_categroy_tv:
                tabIndex = 1;
                setTabNotice(tabIndex);
                refreshView();
                break;
            case R.id.record_month_tv:
                tabIndex = 2;
                setTabNotice(tabIndex);
                refreshView();
                break;
            case R.id.record_load_more:
                //跳转到更多记录页面
                startActivity(new Intent(getActivity(), MoreRecordActivity.class));
                break;

            case R.id.title_bar_title:
                if (!UserData.isEnable()) {
                    Tools.showToast("没有登录,请先登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 102);
                    return;
                } else {
                    if (UserData.getInstance().garage.size() == 0) {
                        Tools.showToast("没有添加车辆，请添加车辆");
                        Intent intent = new Intent(MainApp.getContext(), CarEditActivity.class);
                        startActivityForResult(intent, 101);
                        return;
                    }
                }
                if (!title.isChecked()) {
                    openTopSheet(rootView, title); //弹出车辆选择页面
                } else {
                    closeTopSheet(); //关闭车辆选择页面
                }
                break;

            case R.id.title_bar_zuji:
                Intent intent = new Intent(getActivity(), FootprintActivity2.class);
                startActivity(intent);
                break;
        }
    }

    //初始化详情界面
    public void refreshView() {
        // Shows the view for tabIndex from cached RecordData and hides the other two, putting the
        // empty message on emptyView when the bill or category tab has no data; the monthly tab
        // leaves the current views as they are when it has nothing.
        Logger.e("refresh");
        switch (tabIndex) {
            case 0:
                if (RecordData.recordGroup != null && RecordData.recordGroup.size() > 0) {

                    expandableListView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    if (RecordData.recordGroup.size() >= 7 && !isLoadMore) {
                        loadMore.setVisibility(View.VISIBLE);
                    }
                    layout1.setVisibility(View.GONE);
                    layout2.setVisibility(View.GONE);
                } else {
                    Tools.setResultIcon(emptyView, R.drawable.ic_empty_record, "您还没有添加记录哦！");
                    expandableListView.setVisibility(View.VISIBLE);
                    layout1.setVisibility(View.GONE);
                    layout2.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (loadMore != null) {
                    loadMore.setVisibility(View.GONE);
                }
                if (RecordData.reportList != null && RecordData.reportList.size() > 0) {
                    layout1.setVisibility(View.VISIBLE);
                    layout2.setVisibility(View.GONE);
                    expandableListView.setVisibility(View.GONE);
                    // Building the pie chart here means it is rebuilt each time the category tab
                    // is shown or its data arrives.
                    initPieChartView();

                } else {

                    Tools.setResultIcon(emptyView, R.drawable.ic_empty_record, "您还没有添加记录哦！");
                    layout1.setVisibility(View.GONE);
                    layout2.setVisibility(View.GONE);
                    expandableListView.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (loadMore != null) {
                    loadMore.setVisibility(View.GONE);
                }

                if (RecordData.reportMonthList != null && RecordData.reportMonthList.size() > 0) {
                    layout2.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    layout1.setVisibility(View.GONE);
                    expandableListView.setVisibility(View.GONE);

                    initLineChartView();
                }

                break;
        }
    }

    //设置标题
    public void setTabNotice(int index) {
        // Blue marks the selected tab's title and underline, gray and white the others; both loops
        // use titleList's size, so noticeList must hold the same number of views.
        for (int i = 0; i < titleList.size(); i++) {
            if (index == i)
                titleList.get(i).setTextColor(getResources().getColor(R.color.font_blue));
            else
                titleList.get(i).setTextColor(getResources().getColor(R.color.font_gray));
        }
        for (int i = 0; i < titleList.size(); i++) {
            if (index == i)
                noticeList.get(i).setBackgroundColor(getResources().getColor(R.color.font_blue));
            else
                noticeList.get(i).setBackgroundColor(getResources().getColor(R.color.font_white));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored. Codes 101 and 102 rerun initUser after
        // adding a car or logging in; 201, 202 and 206 refetch only when the child screen set
        // RecordData.isUpdate and then clear it, while 205 from the bill detail always refetches.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 100:
                // Code 100 hands the picked city to popWindow.
                popWindow.updateCity((City) data.getSerializableExtra("CITY"));
                break;
            case 101:
                initUser();
                break;
            case 102:
                initUser();
                break;
            case 201:
                if (RecordData.isUpdate) {
                    getRecordList();
                    getReportData();
                    getReportMonthData();
                    RecordData.isUpdate = false;
                }
                break;
            case 202:
                if (RecordData.isUpdate) {
                    getRecordList();
                    getReportData();
                    getReportMonthData();
                    RecordData.isUpdate = false;
                }
                break;
            case 204:
                getMemoList2();
                break;
            case 205://点击list中的子项
                getRecordList();
                getReportData();
                getReportMonthData();
                break;
            case 206: // 分类详情页面
                if (RecordData.isUpdate) {
                    getRecordList();
                    getReportData();
                    getReportMonthData();
                    RecordData.isUpdate = false;
                }
                break;
            default:
                break;
        }
    }

    //初始化饼状图界面
    public void initPieChartView() {
        // Configures the pie chart and its legend and then fills it from RecordData.reportList;
        // the typeface tf must be created before setPieChartData, which applies it to the value
        // labels.
        mChart.setUsePercentValues(true);
        mChart.setDescription("");
        mChart.setExtraOffsets(5, 10, 5, 5); //单位dp
        mChart.setDragDecelerationFrictionCoef(0.95f);
        tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");

        mChart.setCenterTextTypeface(Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Light.ttf"));
        mChart.setCenterText(generateCenterSpannableText());
        mChart.setDrawHoleEnabled(true); //中心是否留空
        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110); //中间透明圈圈颜色
        mChart.setHoleRadius(58f); //中心空洞半径
        mChart.setTransparentCircleRadius(61f); //透明圆圈的半径
        mChart.setDrawCenterText(true); //中心是否有文字
        mChart.setRotationAngle(0); //旋转开始角度
        mChart.setRotationEnabled(true); //允许旋转
        mChart.setHighlightPerTapEnabled(true); //点击时是否选中块
        mChart.setDrawEntryLabels(true); //饼状图中区域边上的文字是否显示

        // Passing the last index makes setPieChartData include every category, since its loop runs
        // up to count inclusive.
        setPieChartData(RecordData.reportList.size() - 1);
        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setTextColor(getResources().getColor(R.color.font_gray));
        l.setWordWrapEnabled(true);
        l.setXEntrySpace(20f);
        l.setXOffset(0f);
        l.setYEntrySpace(0f);
        l.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        l.setYOffset(1f);

    }

    /**
     * Sorts the cached report in place, then builds slices, colors and the list below from that
     * same order, so slice i, color i and row i describe the same category. The sort also reorders
     * RecordData.reportList for every later reader.
     */
    private void setPieChartData(int count) {

        ArrayList<PieEntry> yVals1 = new ArrayList<PieEntry>();
        Collections.sort(RecordData.reportList, new SortByTypeMoney());
        for (int i = 0; i < count + 1; i++) {
            yVals1.add(new PieEntry((float) RecordData.reportList.get(i).typeMoney, RecordData.reportList.get(i).typeName));
        }

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(2f); //项目间隔宽度
        dataSet.setSelectionShift(5f); //点击增大的幅度

        //修改颜色
        ArrayList<Integer> colors = new ArrayList<Integer>();
        for (int i = 0; i < RecordData.reportList.size(); i++) {
            colors.add(RecordData.colorMap.get(RecordData.reportList.get(i).typeId));
        }
        dataSet.setColors(colors);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE);

        PieData data = new PieData(dataSet);
        // With setUsePercentValues on, slice labels show each slice's share of the total,
        // formatted as percentages.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(10f); //百分比值的字体大小
        data.setValueTextColor(getResources().getColor(R.color.font_white));
        data.setValueTypeface(tf);

        mChart.setData(data);
        mChart.highlightValues(null);

        mChart.invalidate();

        reportAdapter = new ReportAdapter(getActivity(), RecordData.reportList);
        scrollListView.setAdapter(reportAdapter);
        scrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), ReportDetailActivity.class);
                // The row id is used as the index into the sorted report; the month sent is
                // Calendar's 0-based month, and code 206 refetches on return if the detail screen
                // changed data.
                intent.putExtra("typeBean", RecordData.reportList.get((int)l));
                intent.putExtra("year", calendar.get(Calendar.YEAR));
                intent.putExtra("month", calendar.get(Calendar.MONTH));
                startActivityForResult(intent, 206);
            }
        });
    }

    //初始化线形图界面
    public void initLineChartView() {
        // Sets up a line chart that cannot be dragged or zoomed, fills it, and scales the left
        // axis from 0 to the cached maximum; the right axis and legend are hidden.
        mChart2.setDescription("");
        mChart2.setNoDataTextDescription("You need to provide data for the chart.");
        mChart2.setTouchEnabled(true);
        mChart2.setDragDecelerationFrictionCoef(0.9f);
        mChart2.setDragEnabled(false);
        mChart2.setScaleEnabled(false);
        mChart2.setDrawGridBackground(false);
        mChart2.setHighlightPerDragEnabled(false);
        mChart2.setPinchZoom(false);
        mChart2.setBackgroundColor(Color.TRANSPARENT);
        setLineChartData(RecordData.reportMonthList.size());
        mChart2.invalidate();
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
        XAxis xAxis = mChart2.getXAxis();
        xAxis.setTypeface(tf);
        xAxis.setTextSize(8f);
        xAxis.setGridLineWidth(0.5f);
        xAxis.setTextColor(getActivity().getResources().getColor(R.color.font_gray));
        xAxis.setDrawGridLines(true);
        xAxis.setGridColor(getActivity().getResources().getColor(R.color.divider));
        xAxis.setDrawAxisLine(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1);
        YAxis leftAxis = mChart2.getAxisLeft();
        leftAxis.setTypeface(tf);
        leftAxis.setGridLineWidth(0.5f);
        leftAxis.setTextColor(getActivity().getResources().getColor(R.color.font_gray));
        leftAxis.setGridColor(getActivity().getResources().getColor(R.color.divider));
        leftAxis.setAxisMaxValue(RecordData.max);
        leftAxis.setAxisMinValue(0f);

        leftAxis.setDrawGridLines(true);

        YAxis rightAxis = mChart2.getAxisRight();
        rightAxis.setDrawAxisLine(true);

        rightAxis.setGridLineWidth(0.5f);
        rightAxis.setGridColor(getActivity().getResources().getColor(R.color.divider));
        rightAxis.setEnabled(false);
        Legend l = mChart2.getLegend();
        l.setEnabled(false);
        mChart2.notifyDataSetChanged();

    }

    /**
     * Places count monthly totals on x positions ending at 11, so the newest entry sits at the
     * right edge; with 6 entries they take positions 6 to 11. The x labels are the twelve month
     * names rotated so the newest entry's month lands at 11.
     */
    private void setLineChartData(int count) {
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        for (int i = 0; i < count; i++) {
            yVals1.add(new Entry(11-(((count-i-1))), (float) RecordData.reportMonthList.get(i).totalMoney));
        }


        // The newest month, read from the last entry's yyyyMM value, drives the label rotation;
        // refreshView checks the list is non-empty before this runs.
        int currentMonth = month2Index(RecordData.reportMonthList.get(count-1).recordMonth);

        String srcMonth[] = new String[]{"01月","02月","03月","04月","05月","06月","07月","08月","09月","10月","11月","12月"};
        String resultMonth[] = new String[12];

        // 把月份轮转，使当前月位于最后
        for(int i = 0; i < 12; i++){
            // Example with currentMonth 3: month 3 goes to slot 11, months 1 and 2 to slots 9 and
            // 10, and months 4 to 12 fill slots 0 to 8.
            if(i + 1 == currentMonth ){
                resultMonth[11] = srcMonth[i];
            }
            else if(i+1 < currentMonth ){
                resultMonth[11-(currentMonth-i-1)] = srcMonth[i];

            }

            else if(i+1 > currentMonth){
                resultMonth[i+1-currentMonth - 1] = srcMonth[i];
            }
        }
        LineDataSet set1 = new LineDataSet(yVals1, null);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(getActivity().getResources().getColor(R.color.primary));
        set1.setDrawCircles(true); //是否画圆点
        set1.setCircleColor(getActivity().getResources().getColor(R.color.primary)); //圆点颜色
        set1.setCircleSize(3f);
        set1.setLineWidth(2f);
        set1.setDrawCircleHole(true);
        set1.setDrawFilled(false); //设置填充不可用

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1);

        LineData data = new LineData(dataSets);

        data.setValueTextColor(getActivity().getResources().getColor(R.color.font_organe));

        data.setValueTextSize(12.0f);

        // The formatter is given the rotated labels, whose slots 0 to 11 match the entries' x
        // positions.
        MonthAxisFormatter monthAxisFormatter = new MonthAxisFormatter(mChart2, resultMonth);
        mChart2.getXAxis().setValueFormatter(monthAxisFormatter);

        mChart2.getXAxis().setLabelCount(12);
        mChart2.setVisibleXRangeMaximum(12);
        mChart2.setVisibleXRangeMinimum(3); //最少显示3个月
        mChart2.setData(data);

        mChart2.animateX(2000);

        mChart2.notifyDataSetChanged();
    }

    //饼状图中央文字设置
    private SpannableString generateCenterSpannableText() {

        // The first three characters are the label and index 3 is the line break, so the label
        // spans cover 0 to 3 and the amount spans start at 4; changing the label text means
        // changing these offsets.
        SpannableString s = new SpannableString("总支出\n" + Constants.df.format(total_money));
        s.setSpan(new RelativeSizeSpan(1f), 0, 3, 0);
        s.setSpan(new StyleSpan(Typeface.NORMAL), 0, 3, 0);
        s.setSpan(new RelativeSizeSpan(1.5f), 4, s.length(), 0);
        s.setSpan(new StyleSpan(Typeface.NORMAL), 4, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), 0, 3, 0);
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_blue)), 4, s.length(), 0);

        return s;
    }

    /**
     * Stores the city both in the database through CityDao and in the in-memory CityData.
     */
    public void updateLocation(City city) {
        CityDao.getInstance().updateCurrentArea(city);
        CityData.getInstance().syncCurrentCity(city);
    }

    /**
     * Keeps CityData's latitude and longitude current, which addRecord sends with each voice-added
     * record; null fixes are ignored.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                CityData.getInstance().syncLatLng(location.getLatitude(), location.getLongitude());
            }
        }

    }
    /**
     * Inner, non-static class so its buttons can call the fragment's getActivity and
     * startActivityForResult; results come back to the fragment's onActivityResult.
     */
    public class MenuMoreDialog extends Dialog implements View.OnClickListener{

        MenuMoreDialog(Context context){
            super(context, R.style.CardDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_record_more);
            findViewById(R.id.dialog_record_car_add).setOnClickListener(this);
            findViewById(R.id.dialog_record_share).setOnClickListener(this);
        }

        @Override
        public void onClick(View view){
            switch (view.getId()){
                case R.id.dialog_record_car_add:
                    if (!UserData.isEnable()) {
                        Tools.showToast("没有登录,请先登录");
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(intent, 102);
                    } else {
                        Intent intent = new Intent(MainApp.getContext(), CarEditActivity.class);
                        startActivityForResult(intent, 101);
                    }
                    // Dismissed after either branch.
                    dismiss();
                    break;
                case R.id.dialog_record_share:
                    if (!UserData.isEnable()) {
                    Tools.showToast("没有登录,请先登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 102);
                } else if (UserData.getInstance().garage.size() == 0) {
                    Tools.showToast("没有添加车辆，请添加车辆");
                    Intent intent = new Intent(MainApp.getContext(), CarEditActivity.class);
                    startActivityForResult(intent, 101);
                } else {
                    // Builds an unsigned request URL carrying user id and car number as the shared
                    // link; Uri.encode leaves the listed characters unescaped so the URL's
                    // structure survives while other characters are percent-encoded.
                    BaseHttpIn in = new BaseHttpIn();
                    in.setMethodName("record/monthReportCallback.do");
                    in.disableSign();
                    in.addData("userId", UserData.getInstance().id, false);
                    in.addData("carNumber", RecordData.carNumber, false);
                    ShareUtil util = new ShareUtil(getActivity(), "185爱车，爱车我帮您", "不记不知道，一记吓一跳，车子花销太大了，想知道你的车子一年花掉多少钱吗，赶紧记录起来啊！",
                            Uri.encode(in.getFullUrl(), "-![.:/,%?&=]"));
                    util.share();
                }
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    public void onDestroyView() {
        // Location updates stop with the view, since initView starts a new client each time the
        // view is created.
        if (mLocClient != null) {
            mLocClient.stop();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Pairs with onCreate: any TTS helper is released and the user listener is removed.
        if (mTtsHelper != null) {
            mTtsHelper.destroy();
        }
        UserData.getInstance().removeEventListener(this);
        super.onDestroy();
    }

    /**
     * Saves a voice-recognized record stamped with the current time, splitting the yyyyMMddHHmmss
     * string into its 8 date digits and 6 time digits. number must parse as a float and remarks
     * must be non-null; an empty remark is left out. On success it refetches through
     * submitComplete and posts message 1024, which is 0x400, so myHandler can speak a confirmation
     * once the earlier speech ends.
     */
    private void addRecord(int type, String number, String remarks) {
        String format = format("yyyyMMddHHmmss");
        if (!UserData.isEnable()) {
            Tools.showToast("请先登录");
        } else {
            final RecordAddHttpIn in = new RecordAddHttpIn(UserData.getInstance().id, format.substring(0, 8), format.substring(8, 14), Float.parseFloat(number), type);

            if (!remarks.equals("")) {
                in.addData("remark", remarks, true);
            }
            if (RecordData.carNumber != null) {
                in.addData("carNumber", RecordData.carNumber, true);
            }
            // Voice records carry distance 0 and the last coordinates synced by
            // MyLocationListener.
            in.addData("distince", 0, true);
            in.addData("lat", CityData.getInstance().lat, true);
            in.addData("lng", CityData.getInstance().lng, true);
            in.setActionListener(new HttpIn.ActionListener<RecordAddHttpOut>() {
                @Override
                public void onSuccess(RecordAddHttpOut result) {
                    Tools.showToast("保存成功");
                    RecordData.isUpdate = true;
                    submitComplete();
                    str_speak_after_complete = "记录保存成功";
                    Message m = myHandler.obtainMessage();
                    m.what = 1024;
                    m.sendToTarget();
                }

                @Override
                public void onFailure(String errInfo) {
                    Tools.showToast("保存失败，请检查网络");
                }
            });
            HttpClient.post(in);
        }
    }

    /**
     * Refetches everything only when a save set RecordData.isUpdate, then clears the flag so a
     * second call does nothing.
     */
    private void submitComplete() {
        if (RecordData.isUpdate) {
            getRecordList();
            getReportData();
            getReportMonthData();
            RecordData.isUpdate = false;
        }
    }

    /**
     * 1.先获取到了car数据，再书写title.
     * 2.要设置当前的carnum,如果没有设置的话，默认第一辆车num
     */

    public void initUser() {
        // carList keeps the garage list itself, which the car sheet's adapter reads; with no car
        // nothing is fetched.
        if (UserData.getInstance().garage.size() == 0) {
            title.setText(R.string.tab_record);
        } else {
            carList = UserData.getInstance().garage;
            if (RecordData.carNumber == null) {
                RecordData.carNumber = UserData.getInstance().garage.get(0).license;
            }
            title.setText(RecordData.carNumber);
            getRecordList();
            getReportData();
            getReportMonthData();
            getMemoList2();
        }
    }

    /**
     * Formats the current time, not the viewed month, with the given pattern.
     */
    public String format(String format_str) {
        SimpleDateFormat format = new SimpleDateFormat(format_str, Locale.CHINA);
        return format.format(new Date());
    }

    /**
     * Reads the month from a yyyyMM integer: digits 5 and 6 as text, with a leading zero dropped,
     * so a value ending in 07 gives 7 and one ending in 11 gives 11. The value needs at least six
     * digits.
     */
    public int month2Index(int month){
        String temp = String.valueOf(month).substring(4,6);
        if(temp.startsWith("0")){
            return Integer.valueOf(temp.substring(1,2));
        }else{
            return Integer.valueOf(temp);
        }
    }

    /**
     * Converts dp to pixels rounded to nearest: 44 dp at density 1.33 is 58.52 px, and adding 0.5
     * before truncating gives 59.
     */
    private int dp2px(int dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    /**
     * 比较报告的list
     */
    private boolean compareReportList(List<ReportBean> list1, List<ReportBean> list2) {
        // Order matters: equal items in another order count as changed, and amounts are compared
        // with exact double equality.
        int size = list1.size();
        if (size != list2.size()) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            if (!compareReportBean(list1.get(i), list2.get(i))) {
                return false;
            }
        }
        return true;
    }
    private boolean compareReportBean(ReportBean reportBean1, ReportBean reportBean2) {
        return reportBean1.typeId == reportBean2.typeId &&
                reportBean1.typeMoney == reportBean2.typeMoney;
    }

    /**
     * Checks the title, shows the overlay, fills the car list and expands the sheet. The list
     * highlights the selected car; picking another car makes it the selection and refetches all
     * data, and any pick closes the sheet.
     */
    public void openTopSheet(View v, CheckedTextView anchor) {
        anchor.toggle();//打开
        // A tap outside collapses the sheet directly; the state callback then hides the overlay
        // and unchecks the title because isCloseable is still true.
        outSide.setVisibility(View.VISIBLE);
        outSide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topSheetBehavior.setState(TopSheetBehavior.STATE_COLLAPSED);
            }
        });
        FrameLayout sheet = (FrameLayout) v.findViewById(R.id.top_sheet);
        sheet.setBackgroundDrawable(new BitmapDrawable());

        final ListView lv_primary = (ListView) rootView.findViewById(R.id.window_list_primary);
        lv_primary.getParent().requestDisallowInterceptTouchEvent(true);

        lv_primary.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return carList == null ? 0 : carList.size();
            }

            @Override
            public Car getItem(int position) {
                return carList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return carList.get(position).id;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final Car car = getItem(position);
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_car_no, parent, false);
                }
                TextView textView = (TextView) convertView;
                ViewGroup.LayoutParams lp = textView.getLayoutParams();
                lp.height = dp2px(44);
                textView.setLayoutParams(lp);
                textView.setGravity(Gravity.CENTER);
                textView.setText(car.license);
                // RecordData.carNumber is expected to be set here; onClick only opens the sheet
                // when the user has at least one car, and onCreateView or initUser select the
                // first car then.
                if (RecordData.carNumber.equals(car.license)) {
                    textView.setTextColor(getResources().getColor(R.color.primary));
                } else {
                    textView.setTextColor(getResources().getColor(R.color.secondary_text_dark));
                }
                return convertView;
            }
        });

        lv_primary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Car car = carList.get(position);
                if (!RecordData.carNumber.equals(car.license)) {
                    anchor.setText(car.license);
                    RecordData.carNumber = car.license;
                    getRecordList();
                    getReportData();
                    getReportMonthData();
                    getMemoList2();
                }
                closeTopSheet();
            }
        });

        // 列表滚动到底部时才让TopSheet处理拖动事件
        lv_primary.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The sheet takes drag events only when the last car row is visible, so a long
                // list scrolls first and the sheet drags after.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) { // NoScroll
                    topSheetBehavior.setmIgnoreEvents(false);
                } else { // Scroll
                    topSheetBehavior.setmIgnoreEvents(true);
                }
            }
        });
        // Starts by ignoring drags until the first onScroll call decides.
        topSheetBehavior.setmIgnoreEvents(true);
        topSheetBehavior.setState(TopSheetBehavior.STATE_EXPANDED);
    }

    /**
     * 关闭TopSheet
     */
    public void closeTopSheet() {
        // Unchecks the title itself and sets isCloseable false before collapsing, so the state
        // callback skips its own toggle.
        if (outSide != null) {
            outSide.setVisibility(View.GONE);
        }
        title.toggle();//关闭
        if (outSide != null) {
            outSide.setVisibility(View.GONE);
        }
        isCloseable = false; // 避免onStateChanged()回调中再次切换标题
        topSheetBehavior.setState(TopSheetBehavior.STATE_COLLAPSED);
    }
    /**
     * Loading hides all three content views; finishing only hides the spinner, leaving later
     * redraws to show content again.
     */
    public void setProgress(boolean loading) {
        if (loading) {
            mProgressBar.setVisibility(View.VISIBLE);
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.GONE);
            expandableListView.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNetError() {
        // Retries all three fetches, but only while the user is still logged in.
        if (UserData.isEnable()) {
            getRecordList();
            getReportData();
            getReportMonthData();
        }
    }

    /**
     * Runs on the main thread. SPEAK_COMPLETE/SPEAK_ING report whether TTS speech has finished;
     * 1 to 3 redraw the matching tab after its data loads; REFRESH and REFRESH_TEXT update the amount during or
     * after the ring animation.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // TtsHelper reports speech start and end here, tracked in speak_complete for the
                // confirmation case below.
                case TtsHelper.SPEAK_COMPLETE:
                    speak_complete = true;
                    break;
                case TtsHelper.SPEAK_ING:
                    speak_complete = false;
                    break;
                // Sent by addRecord as 1024. If the first speech already ended, the confirmation
                // is spoken now and the helper is told to destroy itself afterwards; otherwise
                // only speak_other_after_complete is set on the helper, and the text stays in
                // str_speak_after_complete.
                case 0x400: //保存成功后播报提示
                    if (speak_complete) {
                        if (!str_speak_after_complete.equals("")) {
                            mTtsHelper.destory_after_complete = true;
                            mTtsHelper.startSpeaking(str_speak_after_complete);
                            str_speak_after_complete = "";
                            speak_complete = false;
                        }
                    } else {
                        mTtsHelper.speak_other_after_complete = true;
                    }
                    break;

                case 1:
                    refreshView();
                    break;
                case 2:
                    refreshView();
                    break;
                case 3:
                    refreshView();
                    break;
                case REFRESH: //按动画进度显示金额
                    // Prints the share of the total matching progress: a total of 500 at progress
                    // 40 shows 200, formatted with Constants.df after the yuan sign, and the sign
                    // is shrunk and grayed.
                    SpannableString s1 = new SpannableString("\u00a5" + Constants.df.format(total_money * progress/100));
                    s1.setSpan(new RelativeSizeSpan(0.8f), 0, 1, 0);
                    s1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), 0, 1, 0);
                    month_cost.setText(s1);
                    break;
                case REFRESH_TEXT: //直接显示完整金额
                    // Prints total_money as it is, without the Constants.df formatting.
                    SpannableString s2 = new SpannableString("\u00a5" + total_money);
                    s2.setSpan(new RelativeSizeSpan(0.8f), 0, 1, 0);//关键文字设置
                    s2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), 0, 1, 0);
                    month_cost.setText(s2);
                default:
                    break;
            }
        }
    };
}
