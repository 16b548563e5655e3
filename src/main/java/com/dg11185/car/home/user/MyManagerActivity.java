/*
 * Shows the user's bound customer manager, or a panel for finding and binding one when no binding
 * exists. onCreate asks the server for the current binding: a success inflates the info panel, and
 * a failure inflates the search panel. A search runs either when an 11-digit phone number is typed
 * after an area is picked in CityPicker (request code 100), or when a QR code is scanned in
 * CaptureActivity (request code 107) once the camera permission is granted. Both paths go through
 * getManagerInfo, which stores the result in myManager. onClick then uses the text on the bind
 * button to choose between bindManager and unBindManager.
 */
package com.dg11185.car.home.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.UserData;
import com.dg11185.car.db.bean.City;
import com.dg11185.car.db.bean.MyManager;
import com.dg11185.car.db.dao.CityDao;
import com.dg11185.car.mall.CityPicker;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.user.BindManagerIn;
import com.dg11185.car.net.user.BindManagerOut;
import com.dg11185.car.net.user.GetManagerInfoIn;
import com.dg11185.car.net.user.GetManagerInfoOut;
import com.dg11185.car.net.user.GetUserManagerInfoIn;
import com.dg11185.car.net.user.GetUserManagerInfoOut;
import com.dg11185.car.net.user.UnBindIn;
import com.dg11185.car.net.user.UnBindOut;
import com.dg11185.car.util.Tools;
import com.dg11185.lib.base.utils.PermissionUtil;

public class MyManagerActivity extends BaseSwipeBackActivity implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher, Tools.OnNetCheckListener {
    /**
     * Permission set checked by PermissionUtil before the QR scanner is opened.
     */
    final static String[] PERMISSION = new String[]{
            Manifest.permission.CAMERA
    };

    /**
     * Created in initSearchView, so it stays null until the search panel exists;
     * onRequestPermissionsResult checks for that null.
     */
    private PermissionUtil.PermissionListener listener;
    /**
     * Area chosen in CityPicker; its area value goes with each lookup, and searchPhoneNum refuses
     * phone searches while it is null.
     */
    private City county;


    private ImageView titleBarReturn;
    private TextView activityTitle;

    private ImageView titleBarClear;
    private EditText btnSearch;
    private ImageView btnQrcode;
    private TextView hintBind;
    private TextView emptyView;
    private View progressView;
    private TextView area;
    private TextView managerArea;
    private RelativeLayout searchBar;
    private TextView managerName;
    private View searchView;

    /**
     * Hidden until bindManager gets a bindStatus other than "1"; only that branch sets its text
     * and shows it.
     */
    private TextView remindBar;//提示已绑定过客户经理，不可重复绑定

    private TextView phoneNumber;
    private RelativeLayout btnCall;
    private TextView classes;
    private TextView idNo;
    private TextView btnBind;

    private LinearLayout contentView;

    private View infoView;

    /**
     * Manager last shown. Each successful lookup replaces it, and so does the already-bound reply
     * in bindManager; bindManager sends it to the server.
     */
    private MyManager myManager;

    /**
     * Lookup type used by searchPhoneNum; the scan path in onActivityResult passes TYPE_SCAN
     * instead.
     */
    private final int TYPE_ADD=1;
/*
1:手机号，参数为手机号码
2:二维码，参数为二维码内容
 */
    private final int TYPE_SCAN=2;


    /**
     * Binds only the views that live in the activity layout; the search or info panel is inflated
     * later, depending on the binding query's result.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBarReturn = (ImageView) findViewById(R.id.title_bar_return);
        activityTitle = (TextView) findViewById(R.id.title_bar_title);

        remindBar = (TextView) findViewById(R.id.remind_bar);

        contentView= (LinearLayout) findViewById(R.id.content_view);

        emptyView = (TextView) findViewById(R.id.empty_view);
        progressView = findViewById(R.id.progress_view);

        titleBarReturn.setOnClickListener(this);
        activityTitle.setText(R.string.user_manager);

        getUserManagerInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_manager;
    }

    /**
     * Inflates a fresh search panel on each call and repoints every search field at it, so the
     * panel built last is the one the listeners and fields refer to.
     */
    public void initSearchView()
    {
        searchView = LayoutInflater.from(this).inflate(R.layout.layout_search_manager, null);

        searchBar = (RelativeLayout) searchView.findViewById(R.id.search_bar);
        titleBarClear= (ImageView) searchView.findViewById(R.id.title_bar_clear);
        area= (TextView) searchView.findViewById(R.id.area);
        managerArea= (TextView) searchView.findViewById(R.id.manager_area);
        btnSearch= (EditText) searchView.findViewById(R.id.btn_search);
        btnQrcode= (ImageView) searchView.findViewById(R.id.btn_qrcode);

        hintBind= (TextView) searchView.findViewById(R.id.hint_bind);

        managerArea.setOnClickListener(this);
        btnSearch.addTextChangedListener(this);
        btnSearch.setOnEditorActionListener(this);
        btnQrcode.setOnClickListener(this);
        if (titleBarClear != null) {
            titleBarClear.setOnClickListener(this);
        }

        // On grant, opens the scanner with request code 107, which onActivityResult matches. A
        // rejection does nothing here, because onRequestPermissionsResult shows the
        // missing-permission dialog itself.
        listener=new PermissionUtil.PermissionListener() {
            @Override
            public void onAllowed() {
                Tools.showLog("permission get");
                startActivityForResult(new Intent(MyManagerActivity.this, CaptureActivity.class), 107);
            }

            @Override
            public void onRejected() {
            }
        };
    }

    /**
     * Builds a new info panel on each call, replacing the old field references; callers remove any
     * earlier infoView from contentView before adding the new one.
     */
    public void initInfoView()
    {
        infoView=LayoutInflater.from(this).inflate(R.layout.layout_my_manager_info,null);
        managerName= (TextView) infoView.findViewById(R.id.tv_my_manager_name);
        btnCall= (RelativeLayout) infoView.findViewById(R.id.btn_call);
        phoneNumber= (TextView) infoView.findViewById(R.id.tv_phone_number);
        phoneNumber.setTextColor(getResources().getColor(R.color.primary));
        classes= (TextView) infoView.findViewById(R.id.tv_classes);
        idNo= (TextView) infoView.findViewById(R.id.tv_id_no);
        btnBind= (TextView) infoView.findViewById(R.id.btn_bind);

        btnCall.setOnClickListener(this);
        btnBind.setOnClickListener(this);
    }

    /**
     * Cancelled or failed results return early, so data is only read when RESULT_OK came back.
     * Code 100 comes from gotoCityPicker; code 107 comes from the scanner, whose "result" string
     * becomes the lookup parameter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 100:
                City city = data.getParcelableExtra("CITY");
                if (city != null) {
                    setCity(city);
                }
                break;
            case 107:
                String scanResult = data.getExtras().getString("result");
                Tools.showLog("scan " + scanResult);
                getManagerInfo(TYPE_SCAN,scanResult);
                break;
        }
    }

    /**
     * COUNTY_RETURN asks the picker for a county-level pick; the chosen City comes back through
     * case 100 of onActivityResult.
     */
    private void gotoCityPicker() {
        Intent intent = new Intent(this, CityPicker.class);
        intent.putExtra("COUNTY_RETURN",true);
        startActivityForResult(intent, 100);
    }


    /**
     * Builds the area label by walking parent ids from county to city to province through CityDao.
     * For example, a county whose parent city has a parent province gives "Province、City、County".
     * If the province lookup returns null, only "City、County" is shown.
     */
    public void setCity(City city) {
        this.county = city;
        City pCity = CityDao.getInstance().getCity(county.pid);
        City pProvince = CityDao.getInstance().getCity(pCity.pid);
        String add;
        if (pProvince != null) {
            add = pProvince.name + "、" + pCity.name + "、" + city.name;
        } else {
            add = pCity.name + "、" + city.name;
        }
        managerArea.setText(add);
    }


    /**
     * Any failure, including a network error, is treated as having no binding and shows the search
     * panel; a success shows the bound manager.
     */
    public void getUserManagerInfo()//获取用户当前绑定客户经理的情况
    {
        progressView.setVisibility(View.VISIBLE);
        GetUserManagerInfoIn getUserManagerInfoIn=new GetUserManagerInfoIn();
        getUserManagerInfoIn.setActionListener(new HttpIn.ActionListener<GetUserManagerInfoOut>() {
            @Override
            public void onSuccess(GetUserManagerInfoOut result) {
                progressView.setVisibility(View.GONE);
                myManager=result.getMyManager();

                initInfoView();

                managerName.setText(myManager.managerName);
                phoneNumber.setText(myManager.managerPhone);
                // Source "1" is labelled as the postal marketing system; any other source is
                // labelled as the other tool.
                if (myManager.managerSource.equals("1"))
                    classes.setText("邮政营销系统");
                else classes.setText("营销神器");
                // An empty managerId is shown as a placeholder text instead of a blank.
                if(myManager.managerId.equals(""))
                    idNo.setText("暂无");
                else idNo.setText(myManager.managerId);
                // Only source "1" managers get an unbind button; for other sources the button is
                // hidden.
                if (myManager.managerSource.equals("1"))
                    btnBind.setText("解除绑定");
                else
                    btnBind.setVisibility(View.GONE);

                contentView.addView(infoView);
            }

            @Override
            public void onFailure(String errInfo) {
                progressView.setVisibility(View.GONE);
                initSearchView();
                contentView.addView(searchView);
            }
        });
        HttpClient.post(getUserManagerInfoIn);
    }

    /**
     * Type 1 sends a phone number and type 2 sends scanned QR content. The area is sent when one
     * was picked and null otherwise, so a scan can run before any area is chosen.
     */
    public void getManagerInfo(int type, String phone_num) {
        progressView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        GetManagerInfoIn getManagerInfoIn;
        if (county != null) {
            getManagerInfoIn = new GetManagerInfoIn(type,phone_num, county.area);
        } else {
            getManagerInfoIn = new GetManagerInfoIn(type,phone_num, null);
        }
        getManagerInfoIn.setActionListener(new HttpIn.ActionListener<GetManagerInfoOut>() {
            @Override
            public void onSuccess(GetManagerInfoOut result) {
                progressView.setVisibility(View.GONE);
                myManager = result.getMyManager();

                // Drops the previous result panel so repeated searches do not stack panels inside
                // contentView.
                if (infoView != null) {
                    contentView.removeView(infoView);
                }

                initInfoView();
                managerName.setText(myManager.managerName);
                phoneNumber.setText(myManager.managerPhone);

                if(myManager.managerSource.equals("1"))
                {
                    classes.setText("邮政营销系统");

                    UserData userData = UserData.getInstance();
                    // When the number searched is the user's own, the user is treated as a
                    // manager: managerId is parsed into an int, stored in UserData and synced. The
                    // button label becomes "绑定查看业绩", which bindManager later checks to open the
                    // performance screen. In every other case the label inflated with the layout
                    // stays, and onClick treats it as bind.
                    if(userData.tel.equals(myManager.managerPhone))//如果查询的是自己的电话号码
                    {
                        userData.managerId=Integer.parseInt(myManager.managerId);
                        userData.sync();
                        btnBind.setText("绑定查看业绩");
                    }
                }
                else classes.setText("营销神器");

                if(myManager.managerId.equals(""))
                    idNo.setText("暂无");
                else idNo.setText(myManager.managerId);

                if (contentView.getChildCount() >= 1) {
                    contentView.removeView(hintBind);
                }
                contentView.addView(infoView);

                // Hides the keyboard once a result is on screen, since the search field still
                // holds focus.
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);
                if (hintBind != null) {
                    hintBind.setVisibility(View.GONE);
                }
            }

            // A failed lookup removes any stale result panel. checkNetStatus gets this activity as
            // its OnNetCheckListener, and its onNetError reruns the phone search.
            @Override
            public void onFailure(String errInfo) {
                progressView.setVisibility(View.GONE);
                if (infoView != null) {
                    contentView.removeView(infoView);
                }
                Tools.checkNetStatus(MyManagerActivity.this, errInfo, emptyView, MyManagerActivity.this);
            }
        });
        HttpClient.post(getManagerInfoIn);
    }

    /**
     * Sends myManager to be bound. On status "1" the binding succeeded. Otherwise the reply
     * carries the manager the user is already tied to, and that manager is shown in the existing
     * info panel with the remind bar.
     */
    public void bindManager() {//触发绑定客户经理的动作
        progressView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        BindManagerIn bindManagerIn = new BindManagerIn(myManager);
        bindManagerIn.setActionListener(new HttpIn.ActionListener<BindManagerOut>() {
            @Override
            public void onSuccess(BindManagerOut result) {
                progressView.setVisibility(View.GONE);
                // The search panel is removed in both outcomes; only the info panel stays on
                // screen.
                contentView.removeView(searchView);
                if (result.bindStatus.equals("1"))//绑定成功
                {
                    if (btnBind != null)
                    {
                        // This label is only set when the user looked up their own number, so a
                        // successful bind opens the performance screen and closes this one.
                        // Otherwise the same button now offers unbinding.
                        if(btnBind.getText().equals("绑定查看业绩"))
                        {
                            startActivity(new Intent(MyManagerActivity.this, MyPerformanceActivity.class));
                            finish();
                        }
                        else btnBind.setText("解除绑定");
                    }
                }
                else//已绑定过营销员，提示不可重复绑定
                {
                    // The reply's manager replaces the one that was looked up, and it is written
                    // into the views of the current info panel.
                    myManager = result.myManager;

                    managerName.setText(myManager.managerName);
                    phoneNumber.setText(myManager.managerPhone);
                    if (myManager.managerSource.equals("1"))
                    {
                        classes.setText("邮政营销系统");
                    }
                    else
                    {classes.setText("营销神器");}

                    // Shows one of two warnings, depending on whether the already-bound manager's
                    // phone equals the user's own number.
                    remindBar.setVisibility(View.VISIBLE);

                    UserData userData = UserData.getInstance();
                    if(userData.tel.equals(myManager.managerPhone))//如果查询的是自己的电话号码
                    {
                        remindBar.setText("您已是营销员无法绑定其他营销员！");
                    }
                    else
                    {
                        remindBar.setText("您已绑定了以下营销员无法绑定其他营销员！");
                    }

                    if(myManager.managerId.equals(""))
                        idNo.setText("暂无");
                    else idNo.setText(myManager.managerId);
                }
                // Runs after both branches, so a manager whose source is not "1" never leaves a
                // bind or unbind button on screen.
                if(!myManager.managerSource.equals("1"))
                    btnBind.setVisibility(View.GONE);


            }

            @Override
            public void onFailure(String errInfo) {
                progressView.setVisibility(View.GONE);
                Tools.checkNetStatus(MyManagerActivity.this, errInfo, emptyView, MyManagerActivity.this);

            }
        });
        HttpClient.post(bindManagerIn);
    }

    /**
     * Unbinding needs no manager argument. On success the whole content area is cleared and a new
     * search panel is built, so the user can search again.
     */
    public void unBindManager() {//触发解除绑定客户经理的动作
        progressView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        UnBindIn unBindIn = new UnBindIn();
        unBindIn.setActionListener(new HttpIn.ActionListener<UnBindOut>() {
            @Override
            public void onSuccess(UnBindOut result) {
                progressView.setVisibility(View.GONE);

                Tools.showToast("解除绑定成功");

                contentView.removeAllViews();
                initSearchView();
                contentView.addView(searchView);
            }

            @Override
            public void onFailure(String errInfo) {
                progressView.setVisibility(View.GONE);
                Tools.checkNetStatus(MyManagerActivity.this, errInfo, emptyView, MyManagerActivity.this);

            }
        });
        HttpClient.post(unBindIn);
    }

    /**
     * One handler serves the title bar and both panels. For the bind button, its current text
     * decides whether to unbind or bind.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_clear:
                // Clears the query and forces the keyboard back up so a new number can be typed at
                // once.
                btnSearch.setText("");
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.showSoftInput(btnSearch, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.btn_qrcode:
                PermissionUtil.checkPermission(this, PERMISSION, listener);
                break;
            case R.id.btn_call:
                String phoneNum= phoneNumber.getText().toString();
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum)));
                break;
            case R.id.btn_bind:
                if (btnBind.getText().equals("解除绑定"))
                    unBindManager();
                else
                    bindManager();
                break;
            case R.id.manager_area:
                gotoCityPicker();
                break;
            case R.id.title_bar_return:
                InputMethodManager inputmanger0 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // btnSearch is null when only the info panel was ever built.
                if (btnSearch != null) {
                    inputmanger0.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);
                }
                MyManagerActivity.this.finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Shows the clear icon while there is text, and the QR icon when the field is empty. Every
     * change calls searchPhoneNum, which acts only at exactly 11 characters: typing the 11th digit
     * starts a lookup, while a 10th or 12th does not.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String phone_num = s.toString();
        if (phone_num.length() > 0) {
            titleBarClear.setVisibility(View.VISIBLE);
            btnQrcode.setVisibility(View.GONE);

        } else if (phone_num.length() == 0) {
            titleBarClear.setVisibility(View.GONE);
            btnQrcode.setVisibility(View.VISIBLE);

        }
        searchPhoneNum(phone_num);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchPhoneNum(v.getText().toString());
        }
        // Returning false lets the editor keep its default handling of the action.
        return false;
    }

    /**
     * Eleven characters is the only length that triggers a lookup; the content itself is not
     * checked here. Without a picked area, a toast asks for one instead.
     */
    public void searchPhoneNum(String phone_num) {
        if (phone_num.length() == 11) {
            if (county != null) {
                getManagerInfo(TYPE_ADD,phone_num);
            } else {
                Tools.showToast("请先选择客户经理地区");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Assumes ON_PERMISSION_RESULT is the one PermissionUtil.checkPermission uses. Any single
        // denial rejects the whole request.
        if (requestCode == PermissionUtil.ON_PERMISSION_RESULT && listener != null) {
            // Checks each grant result; the loop reaches onAllowed only if none was denied.
            for (int i : grantResults) {
                if (i == PackageManager.PERMISSION_DENIED) {
                    listener.onRejected();
                    PermissionUtil.showMissingPermissionDialog(this);
                    return;
                }
            }
            listener.onAllowed();
        }
    }

    /**
     * Retry hook called back from Tools.checkNetStatus. It reruns only the phone search with the
     * current field text, and does nothing when the search panel was never built.
     */
    @Override
    public void onNetError() {
        if (btnSearch != null) {
            searchPhoneNum(btnSearch.getText().toString());
        }
    }
}
