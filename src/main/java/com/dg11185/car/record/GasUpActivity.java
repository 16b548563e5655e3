/*
 * Shows one form for adding or editing a car expense record whose layout is chosen by a numeric
 * type id from 1 to 11, and posts it to the server. On create, initView binds the views and reads
 * from the intent either a type id for a new record or a RecordBean to edit. It then calls one of
 * the two selectView overloads to reveal the rows that type uses and fill in defaults or stored
 * values. A reverse geocode fills the address, and picker dialogs, a bottom-sheet list and a map
 * screen reached after a location permission check update the fields and the shared calendar.
 * Saving runs addRecord, which checks the amount and lets setRequstData add the type's fields; an
 * edited record can also be removed through deleteRecord.
 */
package com.dg11185.car.record;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bigkoo.pickerview.TimePickerView;
import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.CityData;
import com.dg11185.car.data.RecordData;
import com.dg11185.car.data.UserData;
import com.dg11185.car.home.user.DividerItemDecoration;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.record.DeleteRecordHttpIn;
import com.dg11185.car.net.record.DeleteRecordHttpOut;
import com.dg11185.car.net.record.RecordAddHttpIn;
import com.dg11185.car.net.record.RecordAddHttpOut;
import com.dg11185.car.record.bean.RecordBean;
import com.dg11185.car.util.Logger;
import com.dg11185.car.util.Tools;
import com.dg11185.lib.base.utils.PermissionUtil;
import com.dg11185.ui.sheet.MyBottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implements View.OnClickListener so that one onClick switch on view ids handles every tap in the
 * form, including the title bar.
 */
public class GasUpActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    private TextView title;

    private Button button;

    //选择日期
    private Calendar saveCalendar;
    /**
     * The record's date and time. initView loads it from the edited record or the current moment,
     * the date and time pickers change it, and addRecord sends it through format.
     */
    private Calendar calendar;
    /**
     * Expiry date for insurance and inspection records. selectView() uses its year for the default
     * expiry labels, and selectView(RecordBean) fills it from option1 when editing.
     */
    private Calendar deadCalendar;
    /**
     * Name of the most recent address, from the reverse geocode or the map screen.
     */
    private String adress;
    /**
     * Record type id. It picks which rows are shown, which option list the bottom sheet offers,
     * where addresses are written and which fields setRequstData sends. It is 0 when a new
     * record's intent carries no id.
     */
    private int ids;
    /**
     * Shared by checkMapPermission and onRequestPermissionsResult, so the permission request and
     * its result reach the same callbacks.
     */
    private PermissionUtil.PermissionListener listener;

    /**
     * Null for a new record. Otherwise it is the record being edited, which also makes the delete
     * button visible and makes saves send the record's own id.
     */
    private RecordBean recordBean;
    private RelativeLayout moneyLayout;
    private RelativeLayout gasLayout;
    private RelativeLayout distanceLayout;
    private RelativeLayout locationLayout;
    private RelativeLayout projectLayout;
    private RelativeLayout serviceLayout;
    private RelativeLayout ICBCLayout;
    private RelativeLayout effectiveLayout;
    private RelativeLayout rulesLayout;
    private RelativeLayout pointsLayout;
    private RelativeLayout durationLayout;

    private TextView save;
    //编辑框
    private TextView date;
    private TextView time;
    private EditText money;
    private CheckedTextView gas;
    private EditText distance;
    private TextView location;
    private EditText remark;
    private CheckedTextView project;
    private TextView service;
    private TextView start;
    private TextView end;
    private CheckedTextView icbc;
    private TextView effective;
    private CheckedTextView rules;
    private CheckedTextView points;
    private CheckedTextView duration;
    private GeoCoder mSearch;
    //保养类型
    private String[] maintananceString = {
            "大保养", "小保养", "清洁类", "更换类", "其他"
    };
    /**
     * Option lists for the pickers. selectView() shows index 0 as a new record's default, and
     * selectView(RecordBean) shows the last entry when an edited record has no stored value (the
     * first entry for points).
     */
    private String[] gasString = {
            "92#", "93#", "95#", "97#", "98#"
    };
    private String[] repairString = {
            "喷漆", "钣金", "更换零件", "整体维修", "四轮定位", "更换轮胎", "其他"
    };
    private String[] icbcString = {
            "中国平安", "中国人保", "中国太平", "中国太平洋", "阳光车险", "其他"
    };
    //违章原因
    private String[] ruleString = {
            "闯红灯", "越线", "违章停车", "超速", "其他"
    };
    //罚分
    private String[] pointString = {
            "不扣分", "1分", "2分", "3分", "6分", "9分", "12分"
    };
    //停车时间
    private String[] parkingString = {
            "1小时", "2小时", "3小时", "4小时", "5小时", "6小时", "7小时", "8小时", "9小时", "10小时", "11小时", "12小时", "其他"
    };
    //验车项目
    private String[] inspectString = {
            "四轮定位", "尾气检测", "全车年检", "其他"
    };
    //装潢改装
    private String[] decrotionString = {
            "外观改装", "内饰改装", "其他"
    };
    //项目标签
    private String[] labelString = {
            "时长", "油号", "项目", "类型", "扣分", "保险公司"
    };

    /**
     * Rebuilt on every showPopuWindow call with the option list for the tapped field.
     */
    private RecyclerView selectItemView = null;
    private SelectItemAdapter selectAdapter = null;

    /**
     * False while a save request is in flight. onClick refuses another save until one of the
     * request callbacks sets it back to true.
     */
    private boolean isLoadOver = true;

    /**
     * Created on first use and then reused; showPopuWindow replaces its content each time.
     */
    private MyBottomSheetDialog bottomSheetDialog = null;
    /**
     * Tells the shared item-click handler whether the open sheet lists violation reasons or
     * penalty points, since both belong to type 7.
     */
    private int typeFlag = -1;
    static final int RULE_BREAK = 1;
    static final int POINT = 2;
    
    /**
     * Request code for the map screen. onActivityResult reads the chosen address only for this
     * code.
     */
    public static final int REQUEST_OK = 1;

    /**
     * The option field whose sheet is open. Its checked state marks the sheet as open, and the
     * dismiss listener toggles it back.
     */
    private CheckedTextView currentClick = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = (TextView) findViewById(R.id.title_bar_title);
        //初始化标题栏
        ImageView backIV = (ImageView) findViewById(R.id.title_bar_return);
        backIV.setOnClickListener(this);
        // This save label is a local variable, separate from the save field that initView binds to
        // the in-form button; both reach addRecord through onClick.
        TextView save = (TextView) findViewById(R.id.title_bar_action_text);
        save.setVisibility(View.VISIBLE);
        save.setText("保存");
        save.setOnClickListener(this);

        // Permission callbacks. onAllowed opens the map screen with the type id and waits for its
        // result under REQUEST_OK. onRejected re-enables the location field that onClick disabled.
        listener = new PermissionUtil.PermissionListener() {
            @Override
            public void onAllowed() {
                Intent intent = new Intent(GasUpActivity.this, RecordMapActivity.class);
                intent.putExtra("ids", ids);
                startActivityForResult(intent, REQUEST_OK);
            }

            @Override
            public void onRejected() {
                location.setEnabled(true);
                //拒绝授权
                if ("Xiaomi".equals(Build.MANUFACTURER)) {
                    //是小米
                    new AlertDialog.Builder(GasUpActivity.this)
                            .setTitle("权限使用说明")
                            .setMessage("此权限仅用于当前功能，我们谨慎获取App正常使用的必要权限并谴责滥用用户隐私权限的行为。")
                            .setPositiveButton("重新授权", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PermissionUtil.startAppSettings(GasUpActivity.this);
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    // Cancelling the dialog runs onRejected again through the
                                    // field, which shows the same dialog once more.
                                    if (listener != null) {
                                        listener.onRejected();
                                    }
                                }
                            }).show();
                } else {
                    //不是小米
                    Tools.showToast("未授予定位权限，无法使用该功能");
                }
            }
        };
        // initView must run after title is bound above, because both selectView overloads set the
        // title text.
        initView();
    }

    @Override
    public int getLayoutId() {
        // Every view id that initView looks up must exist in this layout; otherwise findViewById
        // returns null and the later setters throw.
        return R.layout.activity_record_gas_reframe;
    }

    //初始化view
    public void initView() {
        //布局界面
        moneyLayout = (RelativeLayout) findViewById(R.id.record_money_layout);
        gasLayout = (RelativeLayout) findViewById(R.id.record_gas_number_layout);
        distanceLayout = (RelativeLayout) findViewById(R.id.record_distance_layout);
        locationLayout = (RelativeLayout) findViewById(R.id.record_location_layout);
        projectLayout = (RelativeLayout) findViewById(R.id.record_project_layout);
        serviceLayout = (RelativeLayout) findViewById(R.id.record_location_layout);
        ICBCLayout = (RelativeLayout) findViewById(R.id.record_icbc_layout);
        effectiveLayout = (RelativeLayout) findViewById(R.id.record_effective_time_layout);
        rulesLayout = (RelativeLayout) findViewById(R.id.record_break_rules_layout);
        pointsLayout = (RelativeLayout) findViewById(R.id.record_points_layout);
        durationLayout = (RelativeLayout) findViewById(R.id.record_duration_layout);
        //编辑框
        date = (TextView) findViewById(R.id.record_date_edittext);
        time = (TextView) findViewById(R.id.record_date_edittext2);
        money = (EditText) findViewById(R.id.record_money_edittext);
        gas = (CheckedTextView) findViewById(R.id.record_gas_edittext);
        distance = (EditText) findViewById(R.id.record_distance_edittext);
        location = (TextView) findViewById(R.id.record_location_edittext);
        remark = (EditText) findViewById(R.id.record_remark_edittext);
        project = (CheckedTextView) findViewById(R.id.record_project_edittext);
        service = (TextView) findViewById(R.id.record_location_edittext);
        start = (TextView) findViewById(R.id.record_location_edittext);
        end = (TextView) findViewById(R.id.record_location_edittext);
        icbc = (CheckedTextView) findViewById(R.id.record_icbc_edittext);
        effective = (TextView) findViewById(R.id.record_effective_time_edittext);
        rules = (CheckedTextView) findViewById(R.id.record_break_rules_edittext);
        points = (CheckedTextView) findViewById(R.id.record_points_edittext);
        duration = (CheckedTextView) findViewById(R.id.record_duration_edittext);
        button = (Button) findViewById(R.id.record_delete);
        save = (TextView) findViewById(R.id.record_add_button_tv);
        //点击事件
        date.setOnClickListener(this);
        time.setOnClickListener(this);
        save.setOnClickListener(this);
        gas.setOnClickListener(this);
        project.setOnClickListener(this);
        icbc.setOnClickListener(this);
        rules.setOnClickListener(this);
        points.setOnClickListener(this);
        duration.setOnClickListener(this);
        effective.setOnClickListener(this);
        location.setOnClickListener(this);
        service.setOnClickListener(this);

        // calendar and deadCalendar both start at the current moment. For an edited record, the
        // branch below overwrites calendar with the record's own date and time.
        calendar = Calendar.getInstance();
        deadCalendar = Calendar.getInstance();

        //金额最多保留两位小数，并规范开头的0和小数点
        money.addTextChangedListener(new TextWatcher() {
            /**
             * 编辑框的内容发生改变之前的回调方法
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            /**
             * 编辑框的内容正在发生改变时的回调方法
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most two digits after the point. When more than two characters follow
                // the first point, the text is cut at the point plus three and the cursor moves to
                // the end, so 12.345 becomes 12.34. Each setText re-enters this callback with the
                // shorter text.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        money.setText(s);
                        money.setSelection(s.length());
                    }
                }
                // A lone point becomes "0." with the cursor after it, so the amount never starts
                // with a bare point.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    money.setText(s);
                    money.setSelection(2);
                }

                // A leading 0 followed by anything other than a point is cut back to just 0; for
                // example, 05 becomes 0. This stops amounts from carrying extra leading zeros.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        money.setText(s.subSequence(0, 1));
                        money.setSelection(1);
                        return;
                    }
                }
            }

            /**
             * 编辑框的内容改变以后的回调方法
             */
            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // The record extra decides the mode: when it is absent, a new record of the type in the
        // ids extra is added; when it is present, that record is edited.
        recordBean = (RecordBean) getIntent().getSerializableExtra("record");
        if (recordBean == null) {
            ids = getIntent().getIntExtra("ids", 0);
            button.setVisibility(View.GONE);
            selectView();
        } else {
            String recordDate = recordBean.recordDate;
            String recordTime = recordBean.recordTime;
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(this);
            // recordDate is read as yyyyMMdd and the first four characters of recordTime as HHmm.
            // The month is reduced by one because Calendar months count from 0, so a month part of
            // 03 is stored as 2. Seconds stay as they were at the current moment.
            calendar.set(Integer.parseInt(recordDate.substring(0, 4)),
                    Integer.parseInt(recordDate.substring(4, 6)) - 1,
                    Integer.parseInt(recordDate.substring(6,8)),
                    Integer.parseInt(recordTime.substring(0, 2)),
                    Integer.parseInt(recordTime.substring(2, 4)));
            selectView(recordBean);
            // ids is set after selectView(recordBean), which switches on recordBean.typeId itself
            // rather than on ids.
            ids = recordBean.typeId;
        }

        // Only the minute is zero-padded in these labels: month 3 and day 7 show as -3-7, while 9
        // hours 5 minutes shows as 9:05.
        date.setText(calendar.get(Calendar.YEAR) + "-"
                + (calendar.get(Calendar.MONTH) + 1) + "-"
                + calendar.get(Calendar.DAY_OF_MONTH));
        if (calendar.get(Calendar.MINUTE) < 10) {
            time.setText(calendar.get(Calendar.HOUR_OF_DAY) + ":0"
                    + calendar.get(Calendar.MINUTE));
        } else {
            time.setText(calendar.get(Calendar.HOUR_OF_DAY) + ":"
                    + calendar.get(Calendar.MINUTE));
        }

        // Reverse geocoding is asynchronous; the listener below fills the address field when the
        // result arrives.
        mSearch = GeoCoder.newInstance();
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {
                if (result == null
                        || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Tools.showLog("没有检索到结果");
                }
            }

            public void onGetReverseGeoCodeResult(
                    ReverseGeoCodeResult result) {
                // Returns early on errors or a null or empty list, so get(0) below always has an
                // entry.
                if (result == null
                        || result.error != SearchResult.ERRORNO.NO_ERROR
                        || result.getPoiList() == null
                        || result.getPoiList().isEmpty()) {
                    Tools.showLog("没有检索到结果");
                    return;
                }
                //地址输出
                if (result.getPoiList().size() > 0) {
                    //最多输出10个地址
                    if (result.getPoiList().size() > 10) {
                        for (int i = 0; i < 10; i++) {
                            Tools.showLog(result.getPoiList().get(i).name
                                    + "  "
                                    + result.getPoiList().get(i).address);
                        }
                    } else {
                        for (int i = 0; i < result.getPoiList().size(); i++) {
                            Tools.showLog(result.getPoiList().get(i).name
                                    + "  "
                                    + result.getPoiList().get(i).address);
                        }
                    }

                }
                // The whole list and its first entry go into RecordData. For a new record,
                // setRequstData takes the coordinates from that first entry unless the map screen
                // replaces it later.
                RecordData.poiInfoList = result.getPoiList();
                RecordData.adress = RecordData.poiInfoList.get(0);
                // An edited record keeps its stored address in the field; only a new record gets
                // the geocoded name. The name is placed by type: ids 3 into start and end, ids 6
                // into service, any other id into location.
                if (recordBean == null) {
                    adress = RecordData.poiInfoList.get(0).name;
                    if (ids == 3) {
                        start.setText(adress);
                        end.setText(adress);
                    } else if (ids == 6) {
                        service.setText(adress);
                    } else {
                        location.setText(adress);
                    }
                }
                Tools.showLog(RecordData.poiInfoList.get(0).name);
            }
        };
        mSearch.setOnGetGeoCodeResultListener(listener);

        // A new record is geocoded at the current area's coordinates from CityData, and an edited
        // one at its own stored coordinates.
        if (recordBean == null) {
            mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                    .location(new LatLng(
                            CityData.getInstance().getCurrentArea().lat,
                            CityData.getInstance().getCurrentArea().lng)));
            Tools.showLog("查询地址1" + CityData.getInstance().lat + "   " + CityData.getInstance().lng);
        } else {
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(recordBean.lat, recordBean.lng)));
            Tools.showLog("查询地址2" + recordBean.lat + "  " + recordBean.lng);
        }
        Tools.showLog("RecordData.lat" + CityData.getInstance().lat);

    }

    /**
     * Sets up a new record's form for type ids 1 to 11. The title comes from
     * RecordData.typeBeanList at index ids - 1, so that list is read in type-id order. Each case
     * reveals the money row plus the type's own rows, with the first option as the default. Any
     * other id, such as the default 0, matches no case and leaves the title and rows unset.
     */
    public void selectView() {
        switch (ids) {
            case 1:
                title.setText(RecordData.typeBeanList.get(ids - 1).names);
                moneyLayout.setVisibility(View.VISIBLE);
                locationLayout.setVisibility(View.VISIBLE);
                break;
            //停车记录
            case 2:
                title.setText(RecordData.typeBeanList.get(ids - 1).names);
                moneyLayout.setVisibility(View.VISIBLE);
                locationLayout.setVisibility(View.VISIBLE);
                durationLayout.setVisibility(View.VISIBLE);
                duration.setText(parkingString[0]);
                break;
            case 3:
                title.setText(RecordData.typeBeanList.get(ids - 1).names);
                moneyLayout.setVisibility(View.VISIBLE);
                break;
            //加油点记录
            case 4:
                title.setText(RecordData.typeBeanList.get(ids - 1).names);
                moneyLayout.setVisibility(View.VISIBLE);
                gasLayout.setVisibility(View.VISIBLE);
                distanceLayout.setVisibility(View.VISIBLE);
                locationLayout.setVisibility(View.VISIBLE);
                gas.setText(gasString[0]);
                break;
            //保养记录
            case 5:
                title.setText(RecordData.typeBeanList.get(ids - 1).names);
                moneyLayout.setVisibility(View.VISIBLE);
                projectLayout.setVisibility(View.VISIBLE);
                distanceLayout.setVisibility(View.VISIBLE);
                locationLayout.setVisibility(View.VISIBLE);
                project.setText(maintananceString[0]);
                break;
            //维修记录
            case 6:
                title.setText(RecordData.typeBeanList.get(ids - 1).names);
                moneyLayout.setVisibility(View.VISIBLE);
                projectLayout.setVisibility(View.VISIBLE);
                distanceLayout.setVisibility(View.VISIBLE);
                serviceLayout.setVisibility(View.VISIBLE);
                project.setText(repairString[0]);
                break;
            //违章记录
            case 7:
                title.setText(RecordData.typeBeanList.get(ids - 1).names);
                moneyLayout.setVisibility(View.VISIBLE);
                rulesLayout.setVisibility(View.VISIBLE);
                pointsLayout.setVisibility(View.VISIBLE);
                rules.setText(ruleString[0]);
                points.setText(pointString[0]);
                break;
            //保险记录记录
            case 8:
                title.setText(RecordData.typeBeanList.get(ids - 1).names);
                moneyLayout.setVisibility(View.VISIBLE);
                ICBCLayout.setVisibility(View.VISIBLE);
                effectiveLayout.setVisibility(View.VISIBLE);
                icbc.setText(icbcString[0]);
                // Insurance expiry defaults to a -06-30 label in the year after the current one,
                // and inspection expiry (case 9) to -12-31 of the current year. Both are labels
                // only; setRequstData later turns them into yyyyMMdd.
                effective.setText((deadCalendar.get(Calendar.YEAR) + 1) + "-06-30");
                break;
            //验车记录
            case 9:
                title.setText(RecordData.typeBeanList.get(ids - 1).names);
                moneyLayout.setVisibility(View.VISIBLE);
                projectLayout.setVisibility(View.VISIBLE);
                effectiveLayout.setVisibility(View.VISIBLE);
                project.setText(inspectString[0]);
                effective.setText(deadCalendar.get(Calendar.YEAR) + "-12-31");
                break;
            //装潢记录
            case 10:
                title.setText(RecordData.typeBeanList.get(ids - 1).names);
                moneyLayout.setVisibility(View.VISIBLE);
                projectLayout.setVisibility(View.VISIBLE);
                project.setText(decrotionString[0]);
                break;
            case 11:
                title.setText(RecordData.typeBeanList.get(ids - 1).names);
                moneyLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fills the form from a stored record. The money row is always shown; each type then reveals
     * its rows and shows the stored item or option. When a value is null or empty it falls back to
     * the last entry of the option list, except points, which fall back to the first entry. Types
     * 3 and 11 match no case and show only money and remark.
     */
    public void selectView(RecordBean recordBean) {
        title.setText(recordBean.typeName);
        remark.setText(recordBean.remark);
        moneyLayout.setVisibility(View.VISIBLE);
        // Concatenating with an empty string turns the stored amount into text, which then passes
        // through the amount watcher like typed input.
        money.setText(recordBean.money + "");
        switch (recordBean.typeId) {
            case 1:
                locationLayout.setVisibility(View.VISIBLE);
                location.setText(recordBean.address);
                break;
            //停车记录
            case 2:
                locationLayout.setVisibility(View.VISIBLE);
                durationLayout.setVisibility(View.VISIBLE);
                location.setText(recordBean.address);

                if (recordBean.option1 != null && recordBean.option1.length() > 0) {
                    duration.setText(recordBean.option1);
                } else {
                    duration.setText(parkingString[parkingString.length - 1]);
                }
                break;
            //加油点记录
            case 4:
                gasLayout.setVisibility(View.VISIBLE);
                distanceLayout.setVisibility(View.VISIBLE);
                locationLayout.setVisibility(View.VISIBLE);

                if (recordBean.item != null && recordBean.item.length() > 0) {
                    gas.setText(recordBean.item);
                } else {
                    gas.setText(gasString[gasString.length - 1]);
                }
                distance.setText(recordBean.distince + "");
                location.setText(recordBean.address);
                break;
            //保养记录
            case 5:
                projectLayout.setVisibility(View.VISIBLE);
                distanceLayout.setVisibility(View.VISIBLE);
                locationLayout.setVisibility(View.VISIBLE);

                if (recordBean.item != null && recordBean.item.length() > 0) {
                    project.setText(recordBean.item);
                } else {
                    project.setText(maintananceString[maintananceString.length - 1]);
                }
                distance.setText(recordBean.distince + "");
                location.setText(recordBean.address);
                break;
            //维修记录
            case 6:
                projectLayout.setVisibility(View.VISIBLE);
                distanceLayout.setVisibility(View.VISIBLE);
                serviceLayout.setVisibility(View.VISIBLE);

                if (recordBean.item != null && recordBean.item.length() > 0) {
                    project.setText(recordBean.item);
                } else {
                    project.setText(repairString[repairString.length - 1]);
                }
                distance.setText(recordBean.distince + "");
                service.setText(recordBean.address);
                break;
            //违章记录
            case 7:
                rulesLayout.setVisibility(View.VISIBLE);
                pointsLayout.setVisibility(View.VISIBLE);

                if (recordBean.item != null && recordBean.item.length() > 0) {
                    rules.setText(recordBean.item);
                } else {
                    rules.setText(ruleString[ruleString.length - 1]);
                }
                if (recordBean.option2 != null && recordBean.option2.length() > 0) {
                    points.setText(recordBean.option2);
                } else {
                    points.setText(pointString[0]);
                }
                break;
            //保险记录记录
            case 8:
                ICBCLayout.setVisibility(View.VISIBLE);
                effectiveLayout.setVisibility(View.VISIBLE);

                // option1 holds the expiry as yyyyMMdd. It is parsed into deadCalendar with the
                // month reduced by one and shown as an unpadded label. Without it, the label falls
                // back to the record's own date from calendar.
                String expiryDate = recordBean.option1;
                if (expiryDate != null && expiryDate.length() > 0) {
                    deadCalendar.set(Integer.parseInt(expiryDate.substring(0, 4)),
                            Integer.parseInt(expiryDate.substring(4, 6)) - 1,
                            Integer.parseInt(expiryDate.substring(6, 8)));
                    effective.setText(deadCalendar.get(Calendar.YEAR) + "-"
                            + (deadCalendar.get(Calendar.MONTH) + 1) + "-"
                            + deadCalendar.get(Calendar.DAY_OF_MONTH));
                } else {
                    effective.setText(calendar.get(Calendar.YEAR) + "-"
                            + (calendar.get(Calendar.MONTH) + 1) + "-"
                            + calendar.get(Calendar.DAY_OF_MONTH));
                }

                if (recordBean.item != null && recordBean.item.length() > 0) {
                    icbc.setText(recordBean.item);
                } else {
                    icbc.setText(icbcString[icbcString.length - 1]);
                }
                break;
            //验车记录
            case 9:
                projectLayout.setVisibility(View.VISIBLE);
                effectiveLayout.setVisibility(View.VISIBLE);

                if (recordBean.item != null && recordBean.item.length() > 0) {
                    project.setText(recordBean.item);
                } else {
                    project.setText(inspectString[inspectString.length - 1]);
                }

                // Reuses the expiryDate variable declared in case 8, since all cases of the switch
                // share one scope.
                expiryDate = recordBean.option1;
                if (expiryDate != null && expiryDate.length() > 0) {
                    deadCalendar.set(Integer.parseInt(expiryDate.substring(0, 4)),
                            Integer.parseInt(expiryDate.substring(4, 6)) - 1,
                            Integer.parseInt(expiryDate.substring(6, 8)));
                    effective.setText(deadCalendar.get(Calendar.YEAR) + "-"
                            + (deadCalendar.get(Calendar.MONTH) + 1) + "-"
                            + deadCalendar.get(Calendar.DAY_OF_MONTH));
                } else {
                    effective.setText(calendar.get(Calendar.YEAR) + "-"
                            + (calendar.get(Calendar.MONTH) + 1) + "-"
                            + calendar.get(Calendar.DAY_OF_MONTH));
                }
                break;
            //装潢记录
            case 10:
                projectLayout.setVisibility(View.VISIBLE);

                if (recordBean.item != null && recordBean.item.length() > 0) {
                    project.setText(recordBean.item);
                } else {
                    project.setText(decrotionString[decrotionString.length - 1]);
                }
                break;
        }
    }

    /**
     * Adds identity, location and the type's optional fields to the request. isEdit is true when
     * editing: the record's own id, car number and coordinates are sent so the same record is
     * updated. Otherwise the current car is used, with coordinates from the chosen address or,
     * failing that, the city.
     */
    public void setRequstData(RecordAddHttpIn in, boolean isEdit) {
        if (isEdit) {
            in.addData("ids", recordBean.ids, true);
            in.addData("carNumber", recordBean.carNumber, true);
            in.addData("lat", recordBean.lat, true);
            in.addData("lng", recordBean.lng, true);
        } else {
            in.addData("carNumber", RecordData.carNumber, true);
            if (RecordData.adress != null) {
                in.addData("lat", RecordData.adress.location.latitude, true);
                in.addData("lng", RecordData.adress.location.longitude, true);
            } else {
                in.addData("lat", CityData.getInstance().lat, true);
                in.addData("lng", CityData.getInstance().lng, true);
            }

        }

        //可选项
        if (remark.getText() != null && remark.getText().toString().trim().length() > 0) {
            // Whether the remark is blank is judged on the trimmed text, but the untrimmed text is
            // what gets sent.
            in.addData("remark", remark.getText().toString(), true);
        }
        // Each type sends only its non-blank fields under fixed keys: item for the chosen option,
        // address for the location or service text, distince for the odometer, option1 for
        // duration or expiry, and option2 for points. Types 3 and 11 add nothing here.
        switch (ids) {
            case 1:
                if (location.getText() != null && location.getText().toString().trim().length() > 0) {
                    in.addData("address", location.getText().toString(), true);
                }
                break;
            //停车记录
            case 2:
                if (duration.getText() != null && duration.getText().toString().trim().length() > 0) {
                    in.addData("option1", duration.getText().toString(), true);
                }
                if (location.getText() != null && location.getText().toString().trim().length() > 0) {
                    in.addData("address", location.getText().toString(), true);
                }
                break;
            //加油点记录
            case 4:
                if (gas.getText() != null && gas.getText().toString().trim().length() > 0) {
                    in.addData("item", gas.getText().toString(), true);
                }
                if (location.getText() != null && location.getText().toString().trim().length() > 0) {
                    in.addData("address", location.getText().toString(), true);
                }
                if (distance.getText() != null && distance.getText().toString().trim().length() > 0) {
                    in.addData("distince", distance.getText().toString(), true);
                }
                break;
            //保养记录
            case 5:
                if (project.getText() != null && project.getText().toString().trim().length() > 0) {
                    in.addData("item", project.getText().toString(), true);
                }
                if (location.getText() != null && location.getText().toString().trim().length() > 0) {
                    in.addData("address", location.getText().toString(), true);
                }
                if (distance.getText() != null && distance.getText().toString().trim().length() > 0) {
                    in.addData("distince", distance.getText().toString(), true);
                }
                break;
            //维修记录
            case 6:
                if (project.getText() != null && project.getText().toString().trim().length() > 0) {
                    in.addData("item", project.getText().toString(), true);
                }
                if (service.getText() != null && service.getText().toString().trim().length() > 0) {
                    in.addData("address", service.getText().toString(), true);
                }
                if (distance.getText() != null && distance.getText().toString().trim().length() > 0) {
                    in.addData("distince", distance.getText().toString(), true);
                }
                break;
            //违章记录
            case 7:
                if (rules.getText() != null && rules.getText().toString().trim().length() > 0) {
                    in.addData("item", rules.getText().toString(), true);
                }
                if (points.getText() != null && points.getText().toString().trim().length() > 0) {
                    in.addData("option2", points.getText().toString(), true);
                }
                break;
            //保险记录记录
            case 8:
                if (icbc.getText() != null && icbc.getText().toString().trim().length() > 0) {
                    in.addData("item", icbc.getText().toString(), true);
                }
                if (effective.getText() != null && effective.getText().toString().trim().length() > 0) {
                    // Before sending, getTimeString rewrites the expiry label as yyyyMMdd.
                    in.addData("option1", getTimeString(effective.getText().toString()), true);
                }
                break;
            //验车记录
            case 9:
                if (project.getText() != null && project.getText().toString().trim().length() > 0) {
                    in.addData("item", project.getText().toString(), true);
                }
                if (effective.getText() != null && effective.getText().toString().trim().length() > 0) {
                    in.addData("option1", getTimeString(effective.getText().toString()), true);
                }
                break;
            //装潢记录
            case 10:
                if (project.getText() != null && project.getText().toString().trim().length() > 0) {
                    in.addData("item", project.getText().toString(), true);
                }
                break;
        }

    }

    //记录数据接口
    public void addRecord() {
        // Returns early with a toast when the user is not logged in, so no request is built.
        if (!UserData.isEnable()) {
            Tools.showToast("没有登录,请登录后再保存记录!");
            return;
        }
        if (money.getText() == null || money.getText().toString().trim().length() == 0) {
            Tools.showToast("请输入金额再保存");
            return;
        }
        // The length test runs first and short-circuits, so Float.parseFloat only sees short
        // input. For example, 1000000.01 (ten characters) is refused by length and 1000001 by
        // value. The watcher stops a bare leading point from reaching the parse.
        if (money.getText().toString().trim().length() > 9 ||
                Float.parseFloat(money.getText().toString()) > 1000000) {
            Tools.showToast("金额数目过大，无法保存");
            return;
        }

        Logger.e(format(calendar).substring(0, 8));
        // format returns yyyyMMddHHmm00, so characters 0 to 8 are the date and characters 8 to 14
        // the time with seconds fixed at 00. The record type is passed in as ids.
        final RecordAddHttpIn in = new RecordAddHttpIn(
                UserData.getInstance().id,
                format(calendar).substring(0, 8),
                format(calendar).substring(8, 14),
                Float.parseFloat(money.getText().toString()),
                ids);

        // isEdit is true exactly when an existing record was opened.
        if (recordBean == null) {
            setRequstData(in, false);
        } else {
            setRequstData(in, true);
        }

        // Set before the request, so a second tap while the request runs is turned away in
        // onClick; both callbacks reset it.
        isLoadOver = false;
        in.setActionListener(new HttpIn.ActionListener<RecordAddHttpOut>() {

            @Override
            public void onSuccess(RecordAddHttpOut resout) {
                Tools.showToast("保存成功");
                // RecordData.isUpdate and RESULT_OK tell the screen that opened this one that the
                // records have changed.
                RecordData.isUpdate = true;
                setResult(RESULT_OK);
                finish();
                isLoadOver = true;
            }

            @Override
            public void onFailure(String errInfo) {
                Tools.showToast("保存失败，请检查网络");
                isLoadOver = true;
            }
        });
        HttpClient.post(in);
    }

    /**
     * Builds the year, then month, day, hour and minute each padded to two digits, then 00 for
     * seconds. For example, month 3, day 7, hour 9 and minute 5 give the tail 03070905 followed by
     * 00.
     */
    public String format(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        String dateString = "" + year;
        if (month < 10) {
            dateString = dateString + "0" + month;
        } else {
            dateString = dateString + month;
        }
        if (day < 10) {
            dateString = dateString + "0" + day;
        } else {
            dateString = dateString + day;
        }

        if (hour < 10) {
            dateString = dateString + "0" + hour;
        } else {
            dateString = dateString + hour;
        }

        if (minute < 10) {
            dateString = dateString + "0" + minute;
        } else {
            dateString = dateString + minute;
        }
        Tools.showLog(dateString + "00");
        return dateString + "00";
    }

    /**
     * Turns a y-m-d label into yyyyMMdd by adding one zero to the month or day when it is not two
     * characters long; for example, a -6-30 tail becomes 0630. Labels from the date picker are
     * already padded, while those built in selectView are not. The label needs at least two dashes
     * for array[2] to exist.
     */
    public String getTimeString(String temp) {
        String[] array = temp.split("-");
        if (array[1].length() != 2) {
            array[1] = "0" + array[1];
        }
        if (array[2].length() != 2) {
            array[2] = "0" + array[2];
        }
        String str = "";
        for (int i = 0; i < array.length; i++) {
            str = str + array[i];
        }
        return str;
    }

//地址返回信息
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the map screen is handled; any other result leaves the
        // fields as they are.
        switch (resultCode) {
            case RESULT_OK: {
                switch (requestCode) {
                    case REQUEST_OK: {
                        // The chosen place is read from RecordData.adress rather than from the
                        // intent, and placed by type as in the geocode callback.
                        if (RecordData.adress != null) {
                            adress = RecordData.adress.name;
                            Tools.showLog(adress);
                            if (ids == 3) {
                                start.setText(adress);
                                end.setText(adress);
                            } else if (ids == 6) {
                                service.setText(adress);
                            } else {
                                location.setText(adress);
                            }

                            // When editing, the record's coordinates and address are replaced,
                            // because setRequstData sends recordBean's lat and lng for edits
                            // instead of the values in RecordData.
                            if (recordBean != null) {
                                recordBean.lat = RecordData.adress.location.latitude;
                                recordBean.lng = RecordData.adress.location.longitude;
                                recordBean.address = adress;
                            }
                        }
                    }


                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 日期选择器
     */
    private void datePicker(final TextView dateTv, String title) {

        // The keyboard is hidden first so it does not cover the picker.
        Tools.hideSoftKeyBoard(this, getCurrentFocus());

        TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        pvTime.setTitle(title);
        // The picker always opens on today, not on the date already shown in the label.
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // The label is written as padded yyyy-MM-dd, unlike the labels built in initView
                // and selectView; getTimeString accepts both forms.
                dateTv.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date));
                // Only the record's own date picker changes the record's day; the expiry picker
                // only writes its label, which addRecord reads. The chosen time is kept.
                if (dateTv != effective) {
                    Calendar picked = Calendar.getInstance();
                    picked.setTime(date);
                    calendar.set(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
                }
            }
        });
        pvTime.show();
    }

    private void timePicker() {
        Tools.hideSoftKeyBoard(this, getCurrentFocus());

        TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.HOURS_MIN);
        pvTime.setTitle("时间");
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);

        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // The label is written as zero-padded HH:mm here, whereas initView pads only the
                // minute.
                time.setText(new SimpleDateFormat("HH:mm", Locale.CHINA).format(date));
                Calendar picked = Calendar.getInstance();
                picked.setTime(date);
                // Only hour and minute are changed, so the date picked earlier is kept.
                calendar.set(Calendar.HOUR_OF_DAY, picked.get(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, picked.get(Calendar.MINUTE));
            }
        });
        pvTime.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //编辑框
            case R.id.record_date_edittext:
                // 时间选择器
                datePicker(date, "日期");
                break;
            case R.id.record_date_edittext2:
                timePicker();
                break;
            case R.id.record_gas_edittext:
            case R.id.record_duration_edittext:
                // A checked field means its sheet is already open, so repeated taps are ignored.
                // Otherwise the field is checked and the sheet opened, and dismissing the sheet
                // unchecks the field again. The next group behaves the same way.
                currentClick = (CheckedTextView)view;
                if (!currentClick.isChecked()) {
                    currentClick.toggle();
                    showPopuWindow(view.getId());
                }
                break;
            case R.id.record_project_edittext:
            case R.id.record_icbc_edittext:
            case R.id.record_break_rules_edittext:
            case R.id.record_points_edittext:
                currentClick = (CheckedTextView)view;
                if (!currentClick.isChecked()) {
                    currentClick.toggle();
                    showPopuWindow(view.getId());
                }
                break;
            case R.id.record_effective_time_edittext:
                datePicker(effective, "生效日期");
                break;
            case R.id.record_location_edittext:
                // The field stays disabled until the permission callbacks or onResume re-enable
                // it, which stops repeated taps from starting several permission checks or map
                // screens.
                view.setEnabled(false);
                checkMapPermission();
                break;
            //删除按钮回调
            case R.id.record_delete:
                showDeleteDialog();
                break;
            //返回上一页面
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.title_bar_action_text:
            // Both the title bar label and the in-form button save; isLoadOver blocks a second
            // save while one is running.
            case R.id.record_add_button_tv:
                //正在提交时不重复保存
                if(isLoadOver) {
                    addRecord();
                } else {
                    Tools.showToast("正在提交保存,请不要频繁点击");
                    break;
                }
                break;
        }
    }

    private void checkMapPermission(){
        // Requests both coarse and fine location with the shared listener.
        // onRequestPermissionsResult calls onAllowed only when no requested permission is denied.
        PermissionUtil.checkPermission(this, new String[]{"android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION"},
                listener);
    }

    private void showDeleteDialog(){
        // Deletion runs only after the user confirms. The delete button is shown only for an
        // edited record, so recordBean is set when deleteRecord runs.
        android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("您确定要删除该条记录吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteRecord();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.getWindow().setWindowAnimations(R.style.DialogWindowAnim);
        dialog.show();
    }

    //删除记录
    public void deleteRecord() {
        // The record is identified by the user id and the record's own ids. The car number comes
        // from RecordData rather than from the record, and is left out when null.
        final DeleteRecordHttpIn in = new DeleteRecordHttpIn(
                UserData.getInstance().id,
                recordBean.ids);

        if (RecordData.carNumber != null) {
            in.addData("carNumber", RecordData.carNumber, true);
        }

        in.setActionListener(new HttpIn.ActionListener<DeleteRecordHttpOut>() {

            @Override
            public void onSuccess(DeleteRecordHttpOut resout) {
                Tools.showToast("删除成功");
                RecordData.isUpdate = true;
                setResult(RESULT_OK);
                finish();
                isLoadOver = true;
            }

            @Override
            public void onFailure(String errInfo) {
                // The error text from the failure callback is shown as it is.
                isLoadOver = true;
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    //显示底部的界面
    public void showPopuWindow(int viewId) {

        // The keyboard is hidden so it does not cover the sheet.
        View focus = getCurrentFocus();
        Tools.hideSoftKeyBoard(this, focus);

        // The sheet layout is inflated fresh on each call, so every opening gets a new
        // RecyclerView, adapter and divider.
        View layout = LayoutInflater.from(this).inflate(R.layout.layout_select_bottom_sheet, null);
        TextView title = (TextView) layout.findViewById(R.id.title);
        selectItemView = (RecyclerView) layout.findViewById(R.id.list_view);
        selectItemView.setLayoutManager(new LinearLayoutManager(this));

        String[] temp = null;

        // Picks the option array and sheet title for the tapped field. The project field's list
        // depends on the type: ids 5, 6, 9 and 10 map to maintananceString, repairString,
        // inspectString and decrotionString.
        switch (viewId) {
            case R.id.record_gas_edittext:
                temp = gasString;
                title.setText(labelString[1]);
                break;
            case R.id.record_project_edittext:
                title.setText(labelString[2]);
                switch (ids) {
                    case 5:
                        temp = maintananceString;
                        break;
                    case 6:
                        temp = repairString;
                        break;
                    case 9:
                        temp = inspectString;
                        break;
                    case 10:
                        temp = decrotionString;
                        break;
                }
                break;
            case R.id.record_icbc_edittext:
                temp = icbcString;
                title.setText(labelString[5]);
                break;
            case R.id.record_break_rules_edittext:
                temp = ruleString;
                // typeFlag is set only for these two fields, and the item-click handler reads it
                // to route type 7 picks.
                typeFlag = RULE_BREAK;
                title.setText(labelString[3]);
                break;
            case R.id.record_points_edittext:
                temp = pointString;
                typeFlag = POINT;
                title.setText(labelString[4]);
                break;
            case R.id.record_duration_edittext:
                temp = parkingString;
                title.setText(labelString[0]);
                break;
        }
        selectAdapter = new SelectItemAdapter(this, temp);
        selectAdapter.setClickListener(new ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The choice is written according to the record type, not the tapped view; for
                // type 7, typeFlag decides between rules and points.
                switch (ids) {
                    case 2:
                        duration.setText(selectAdapter.getItem(position));
                        break;
                    case 4:
                        gas.setText(selectAdapter.getItem(position));
                        break;
                    case 5:
                    case 6:
                    case 9:
                    case 10:
                        project.setText(selectAdapter.getItem(position));
                        break;
                    case 7:
                        if (typeFlag == RULE_BREAK) {
                            rules.setText(selectAdapter.getItem(position));
                        } else if (typeFlag == POINT) {
                            points.setText(selectAdapter.getItem(position));
                        }
                        break;
                    case 8:
                        icbc.setText(selectAdapter.getItem(position));
                        break;
                }
                // Dismissing the sheet fires the dismiss listener, which unchecks the field that
                // opened it.
                bottomSheetDialog.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        selectItemView.setAdapter(selectAdapter);
        selectItemView.addItemDecoration(new DividerItemDecoration(this,
                1, 1));

        // The dialog is created once and reused, with its content and dismiss listener replaced on
        // each call.
        if (bottomSheetDialog == null) {
            bottomSheetDialog = new MyBottomSheetDialog(this);
        }
        bottomSheetDialog.setContentView(layout);
        bottomSheetDialog.getWindow().setWindowAnimations(R.style.mybottomwindow_anim_style);
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(currentClick != null) {
                    currentClick.toggle();
                }
            }
        });
        bottomSheetDialog.show();
    }

    @Override
    protected void onResume() {
        // Re-enables the location field that a tap disabled, for example after returning from the
        // map screen or the settings screen.
        location.setEnabled(true);
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any denied permission calls onRejected and stops. onAllowed runs only when none is
        // denied, which includes the case of an empty grantResults array.
        if (requestCode == PermissionUtil.ON_PERMISSION_RESULT && listener != null) {
            for (int i : grantResults) {
                if (i == PackageManager.PERMISSION_DENIED) {
                    listener.onRejected();
                    return;
                }
            }
            listener.onAllowed();
        }
    }

    /**
     * Lists a fixed array of option strings, one text row per entry, and reports taps through the
     * ClickListener given to setClickListener.
     */
    class SelectItemAdapter extends RecyclerView.Adapter<SelectItemAdapter.SelectItemHolder> {
        private Context mContext = null;
        private String[] mStrings = null;

        private ClickListener mClickListener;

        /**
         * The array is kept as given, and getItemCount, getItem and onBindViewHolder index it
         * directly.
         */
        public SelectItemAdapter(Context context, String[] strings) {
            mContext = context;
            mStrings = strings;
        }


        @Override
        public SelectItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layout = LayoutInflater.from(mContext).inflate(R.layout.item_record_select, parent, false);
            return new SelectItemHolder(layout);
        }

        @Override
        public void onBindViewHolder(SelectItemHolder holder, int position) {
            holder.tvItem.setText(mStrings[position]);
        }

        @Override
        public int getItemCount() {
            return mStrings.length;
        }

        public String getItem(int position) {
            return mStrings[position];
        }

        public void setClickListener(ClickListener clickListener) {
            this.mClickListener = clickListener;
        }

        class SelectItemHolder extends RecyclerView.ViewHolder {
            private TextView tvItem;

            public SelectItemHolder(final View itemView) {
                super(itemView);
                tvItem = (TextView) itemView.findViewById(R.id.item_record_select_txt);
                // The click reports the holder's adapter position read at tap time, so the
                // position matches the row's current place. setClickListener must have been called
                // before any tap.
                tvItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mClickListener.onItemClick(itemView, getAdapterPosition());
                    }
                });
            }
        }
    }

    /**
     * Item callbacks for SelectItemAdapter; the adapter here only ever calls onItemClick.
     */
    public interface ClickListener {
        public void onItemClick(View view, int position);

        public void onItemLongClick(View view, int position);
    }
}
