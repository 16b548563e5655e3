/*
 * Runs the first step of car insurance data entry: it collects the car's city, plate, owner, phone
 * and ID document into an Insurance object and checks them before passing it on to
 * CarInfoStep2Activity. The object arrives as the "INSURANCE" extra, or is built from the current
 * city, and is then refreshed from the server for logged-in users. It can also be filled from a
 * vehicle licence photo: permission check, then a gallery or camera pick, then
 * VehicleLicenseActivity, whose result is merged back. All screens return through
 * onActivityResult, keyed by the REQUEST_CODE constants, and the shared insurance field is
 * replaced there.
 */
package com.dg11185.car.home.insurance;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.CityData;
import com.dg11185.car.data.UserData;
import com.dg11185.car.db.bean.City;
import com.dg11185.car.db.bean.Insurance;
import com.dg11185.car.db.dao.CityDao;
import com.dg11185.car.home.user.LoginActivity;
import com.dg11185.car.mall.CityPicker;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.car.InsCarHttpIn;
import com.dg11185.car.net.car.InsCarHttpOut;
import com.dg11185.car.net.car.LicenseScanEnableHttpIn;
import com.dg11185.car.net.car.LicenseScanEnableHttpOut;
import com.dg11185.car.net.mall.AdHttpIn;
import com.dg11185.car.net.mall.AdHttpOut;
import com.dg11185.car.util.IdcardUtils;
import com.dg11185.car.util.SystemModel;
import com.dg11185.car.util.Tools;
import com.dg11185.lib.base.utils.PermissionUtil;
import com.dg11185.ui.AdControl;
import com.dg11185.ui.InsuranceGuideDialog;
import com.dg11185.ui.LicensePrefixDialog;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class CarInfoStep1Activity extends BaseSwipeBackActivity implements View.OnClickListener {

    private static final int REQUEST_CODE_CITY = 1;    //选择城市

    private static final int REQUEST_CODE_CACHE = 2;    //进入下一步填写

    private static final int REQUEST_CODE_GALLERY = 3;    //本地图库

    /**
     * Camera capture result; the photo is written to tempFile, which takePhoto sets before
     * launching the camera.
     */
    private static final int REQUEST_CODE_CAMERA = 4;

    /**
     * Result from VehicleLicenseActivity, which returns an updated Insurance parsed from the
     * licence image.
     */
    private static final int REQUEST_CODE_PARSE = 5;

    /**
     * Static, so each instance overwrites them in initData; the static getCardTypeCode reads them,
     * so initData must run before any lookup.
     */
    private static String[] cardTypeStr;
    private static String[] cardTypeCode;

    /**
     * The working policy draft that every step reads and writes; it may be replaced wholesale by a
     * server reply, a licence parse or step 2's cancelled result.
     */
    private Insurance insurance;

    private TextView tv_city; //车辆所在城市
    private TextView tv_license_head;   //车牌号码首字符，地域码
    private EditText et_license_body;  //车牌号码
    private TextView et_name;  //车主姓名
    private EditText et_tel;   //手机
    private TextView tv_card_type; //证件类型
    private EditText et_card_code; //证件号码
    private AdControl adControl;    //广告栏

    private View view_sex_age;   // 非身份证时，需要填写性别和年龄，隐藏这一栏
    private TextView tv_sex;
    private EditText et_age;

    private View view_content;
    private View view_progress;

    private CheckBox cb_new_car;
    private CheckBox cb_transfer_car;

    private LicensePrefixDialog licensePrefixDialog;

    /**
     * Ids of the small clear buttons; each must sit in a FrameLayout whose child at index 1 is the
     * EditText it empties.
     */
    private int[] clearButtonResIds;

    /**
     * Shared by parseVehicleLicense and onRequestPermissionsResult; it opens the picture dialog
     * only when every requested permission is granted.
     */
    private PermissionUtil.PermissionListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView title = (TextView) findViewById(R.id.title_bar_title);
        title.setText(R.string.activity_insurance_car_info);

        // Order matters: combine reads insurance and the card arrays from initData and the views
        // found by initUI.
        initData();
        initUI();
        combine();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The ad timer is stopped only when the activity is going away for good, so a plain trip
        // to the background keeps the carousel state.
        if (isFinishing() && adControl != null){
            adControl.stopTimer();
        }
    }

    /**
     * Asks the server whether licence scanning is on; only then does the title-bar scan icon
     * appear and get wired to onClick.
     */
    private void checkLicenseScanEnable(){
        LicenseScanEnableHttpIn in = new LicenseScanEnableHttpIn();
        in.setActionListener(new HttpIn.ActionListener<LicenseScanEnableHttpOut>() {
            @Override
            public void onSuccess(LicenseScanEnableHttpOut out) {
                // A false flag or a failed request leaves the scan action hidden, so no scan entry
                // point exists.
                if (out.enable){
                    ImageView action = (ImageView) findViewById(R.id.title_bar_action_image);
                    action.setVisibility(View.VISIBLE);
                    action.setImageResource(R.drawable.title_bar_action_scan);
                    int vertical = getResources().getDimensionPixelSize(R.dimen.dp4);
                    int horizontal = getResources().getDimensionPixelSize(R.dimen.dp12);
                    int width = getResources().getDimensionPixelSize(R.dimen.dp72);
                    action.getLayoutParams().width = width;
                    action.setPadding(horizontal, vertical, horizontal, vertical);
                    action.setOnClickListener(CarInfoStep1Activity.this);

                    // step1:检查是否第一次进入
                    SharedPreferences preferences = getSharedPreferences("preferences_setting", MODE_PRIVATE);
                    // Defaults to true, so the guide dialog shows on the very first run, when the
                    // key has never been written.
                    boolean isFirstUse = preferences.getBoolean("first_use_insurance", true);
                    // step2:第一次进入时显示新功能提示，之后不再显示
                    if (isFirstUse){
                        InsuranceGuideDialog dialog = new InsuranceGuideDialog(CarInfoStep1Activity.this, R.style.FullScreenDialog);
                        dialog.show();
                        // The flag is cleared right after showing, so the guide appears once per
                        // stored preferences.
                        preferences.edit().putBoolean("first_use_insurance", false).apply();
                    }
                }
            }

            @Override
            public void onFailure(String errorReason) {

            }
        });
        HttpClient.post(in);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ins_car_info_step1;
    }

    private void initData(){
        Intent intent = getIntent();
        // May be null when the caller passes no draft; combine then builds one from the current
        // city.
        insurance = intent.getParcelableExtra("INSURANCE");
        cardTypeStr = getResources().getStringArray(R.array.card_type);
        cardTypeCode = getResources().getStringArray(R.array.card_type_id);
        clearButtonResIds = new int[]{R.id.insurance_card_code_clear, R.id.insurance_host_age_clear, R.id.insurance_host_name_clear, R.id.insurance_telephone_clear};

        // Called by onRequestPermissionsResult after the storage and camera request made in
        // parseVehicleLicense.
        listener = new PermissionUtil.PermissionListener() {
            @Override
            public void onAllowed() {
                showPictureDialog();
            }

            @Override
            public void onRejected() {
                Tools.showToast("未授予权限，无法获取摄像头或本地相册");
            }
        };
    }

    private void initUI(){
        tv_city = (TextView)findViewById(R.id.insurance_car_city);
        tv_license_head = (TextView)findViewById(R.id.insurance_car_license_head);
        et_license_body = (EditText)findViewById(R.id.insurance_car_license_body);
        et_name = (TextView)findViewById(R.id.insurance_host_name);
        et_tel = (EditText)findViewById(R.id.insurance_telephone);
        tv_card_type = (TextView)findViewById(R.id.insurance_card_type);
        et_card_code = (EditText)findViewById(R.id.insurance_card_code);
        adControl = (AdControl) findViewById(R.id.ad_control);

        // 性别、年龄所在的区域
        view_sex_age = findViewById(R.id.insurance_sex_age);
        tv_sex = (TextView)view_sex_age.findViewById(R.id.insurance_host_sex);
        et_age = (EditText)view_sex_age.findViewById(R.id.insurance_host_age);

        view_content = findViewById(R.id.content_view);
        view_progress = findViewById(R.id.progress_view);

        // 是否新车/过户车
        cb_new_car = (CheckBox) findViewById(R.id.insurance_car_new);
        cb_transfer_car = (CheckBox) findViewById(R.id.insurance_car_transfer);
    }

    /**
     * Wires listeners, fills the form from the draft or the current city, then starts the
     * scan-flag and ad requests.
     */
    private void combine(){
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        findViewById(R.id.insurance_next).setOnClickListener(this);

        // The box works inverted: checked means the car has a plate, and doNext stores newCar as
        // its negation.
        cb_new_car.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // Restores the remembered plate body only for a full 7-character plate; e.g. a
                    // saved plate of 7 characters gives its last 6 here, anything else empties the
                    // field.
                    if (insurance.license != null && insurance.license.length() == 7){
                        et_license_body.setText(insurance.license.substring(1));
                    }
                    else{
                        et_license_body.setText("");
                    }
                    et_license_body.setEnabled(true);
                    cb_transfer_car.setEnabled(true);
                }
                else{
                    // Saves the typed plate before masking it, so checking the box again can bring
                    // it back.
                    insurance.license = tv_license_head.getText() + et_license_body.getText().toString().toUpperCase();
                    // "*-*" is a placeholder while there is no plate; doNext skips plate checking
                    // in that state.
                    et_license_body.setText("*-*");
                    et_license_body.setEnabled(false);
                    cb_transfer_car.setChecked(false);
                    cb_transfer_car.setEnabled(false);
                }
            }
        });

        for (int id : clearButtonResIds){
            final View view = findViewById(id);
            view.setOnClickListener(this);

            FrameLayout parent = (FrameLayout) view.getParent();
            // Relies on the layout: the EditText is the second child of the button's FrameLayout.
            EditText editText = (EditText) parent.getChildAt(1);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Shows the clear button only while the field has text; the visibility check
                    // avoids needless re-layouts on each keystroke.
                    if (s.length() == 0 && view.getVisibility() != View.INVISIBLE){
                        view.setVisibility(View.INVISIBLE);
                    }
                    else if (s.length() > 0 && view.getVisibility() != View.VISIBLE){
                        view.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // Shows the plate and ID code in capitals; the stored values are upper-cased in doNext as
        // well.
        et_license_body.setTransformationMethod(new Tools.AllCapTransformationMethod());
        et_card_code.setTransformationMethod(new Tools.AllCapTransformationMethod());

        // Prefills the logged-in user's phone; injectData may overwrite it with the draft's phone.
        if (UserData.isEnable()){
            et_tel.setText(UserData.getInstance().tel);
        }

        // With a passed draft the form is filled at once, then refreshed from the server if a user
        // is logged in.
        if (insurance != null){
            injectData(insurance);
            gainNetData();
        }
        else{   // 如果启动代码没有传递insurance，那么默认在当前城市进行投保
            insurance = new Insurance();
            insurance.carCity = CityData.getInstance().currentCity.area;

            String license = CityData.getInstance().currentCity.license;
            if (license != null && license.length() > 0){
                tv_license_head.setText(license);
            }

            // Picks the first child area of the current city as the default county; with none, the
            // city stays unset and doNext will ask for one.
            List<City> groups = CityDao.getInstance().getChildCity(CityData.getInstance().currentCity.id, 1);
            if (groups != null && groups.size() > 0){
                insurance.carCity = groups.get(0).area;
                // Two spaces separate city and county, the same format used by injectData and the
                // city picker result.
                String sCity = String.format("%s  %s",CityData.getInstance().currentCity.name, groups.get(0).name);
                tv_city.setText(sCity);
            }
            else{
                insurance.carCity = null;
                tv_city.setText("");
            }
        }

        // 车牌号码头字符的选择列表
        licensePrefixDialog = new LicensePrefixDialog(this, tv_license_head);
        // 车辆所在城市选项
        tv_city.setOnClickListener(this);
        // 证件类型点击切换
        tv_card_type.setOnClickListener(this);
        // 车牌头字符选择列表
        tv_license_head.setOnClickListener(this);
        // 性别
        tv_sex.setOnClickListener(this);

        // 查询扫描车牌匹配功能，有效时，初始化扫描图标和点击事件
        checkLicenseScanEnable();
        // 查询广告
        gainAdData();
    }

    /**
     * Loads ads for this page's code and the current city's area and fills the banner only when
     * the list is non-empty; failures are ignored.
     */
    private void gainAdData(){
        AdHttpIn in = new AdHttpIn();
        in.addData("code", "surance_quote_index", true);
        in.addData("areaNum", CityData.getInstance().currentCity.area, true);
        in.setActionListener(new HttpIn.ActionListener<AdHttpOut>() {
            @Override
            public void onSuccess(AdHttpOut out) {
                if (out.adList.size() > 0){
                    adControl.initData(out.adList, 2.3006134F);
                }
            }

            @Override
            public void onFailure(String errorReason) {

            }
        });
        HttpClient.post(in);
    }

    /**
     * 将保单信息填入页面
     */
    private void injectData(Insurance insurance){
        // 处理车主所在城市
        City county = null;
        // Picks the city and county by code length: 15 characters mean a county whose first 10
        // characters are its city, 5 characters mean a city alone.
        if (insurance.carCity != null && insurance.carCity.length() > 0){
            City cCity;
            if (insurance.carCity.length() == 15){
                cCity = CityDao.getInstance().getCity(insurance.carCity.substring(0, 10), 1);
                county = CityDao.getInstance().getCity(insurance.carCity, 1);
            }
            else if (insurance.carCity.length() == 5){
                cCity = CityDao.getInstance().getCity(insurance.carCity, 1);
            }
            else{
                // For other lengths the first five characters must be numeric; a prefix below 5,
                // e.g. "00003", is looked up as the city and the full code as the county,
                // otherwise the full code is taken as the city.
                String sCode1 = insurance.carCity.substring(0, 5);
                if (Integer.parseInt(sCode1) < 5){
                    cCity = CityDao.getInstance().getCity(sCode1, 1);
                    county = CityDao.getInstance().getCity(insurance.carCity, 1);
                }
                else{
                    cCity = CityDao.getInstance().getCity(insurance.carCity, 1);
                }
            }
            // If no city is found in the local table, carCity is cleared so doNext forces a new
            // choice.
            if (cCity != null && county != null){
                String sCity = String.format("%s  %s", cCity.name, county.name);
                tv_city.setText(sCity);
            }
            else if (cCity != null){
                tv_city.setText(String.format("%s", cCity.name));
            }
            else{
                insurance.carCity = null;
                tv_city.setText("");
            }
        }
        else{
            insurance.carCity = null;
            tv_city.setText("");
        }

        // 车牌号码
        if (insurance.license != null && insurance.license.length() > 0){
            // The first character goes to the region prefix view and the rest to the editable
            // body.
            tv_license_head.setText(insurance.license.substring(0, 1));
            et_license_body.setText(insurance.license.substring(1));
        }
        // 车主姓名
        if (insurance.hostName != null && insurance.hostName.length() > 0){
            et_name.setText(insurance.hostName);
        }
        // 手机号码
        if (insurance.telephone != null && insurance.telephone.length() > 0){
            et_tel.setText(insurance.telephone);
        }
        // 证件类型和号码
        if (insurance.cardType != null && insurance.cardType.length() > 0){
            // Code 99 is mapped to 8 before indexing, so "99" shows cardTypeStr[7] and "1" shows
            // cardTypeStr[0].
            int cardType = Integer.parseInt(insurance.cardType);
            if (cardType == 99){
                cardType = 8;
            }
            tv_card_type.setText(cardTypeStr[cardType - 1]);    //证件类型的代码从1开始，所以要减一
            et_card_code.setText(insurance.cardCode.toUpperCase());

            // 非身份证，要求填写性别和年龄
            switch (Integer.parseInt(insurance.cardType)) {
                case 1:
                case 7:
                    view_sex_age.setVisibility(View.GONE);
                    break;
                default:
                    view_sex_age.setVisibility(View.VISIBLE);
                    tv_sex.setText(insurance.hostSex);
                    et_age.setText(String.valueOf(insurance.hostAge));
                    break;
            }
        }

        // 是否新车
        if (insurance.newCar){
            cb_new_car.setChecked(false);
            et_license_body.setText("*-*");
            et_license_body.setEnabled(false);

            cb_transfer_car.setChecked(false);
        }
    }

    /**
     * Only for logged-in users; content is hidden behind the progress view until the reply or a
     * failure restores it.
     */
    private void gainNetData(){
        if (UserData.isEnable()){
            view_content.setVisibility(View.GONE);
            view_progress.setVisibility(View.VISIBLE);

            InsCarHttpIn in = new InsCarHttpIn();
            in.addData("userId", UserData.getInstance().id, true);
            in.addData("carNumber", insurance.license, true);
            in.setActionListener(new HttpIn.ActionListener<InsCarHttpOut>() {
                @Override
                public void onSuccess(InsCarHttpOut out) {
                    if(out.insurance != null){
                        // A server draft replaces the local one entirely, including fields not
                        // shown on this screen.
                        CarInfoStep1Activity.this.insurance = out.insurance;
                        injectData(out.insurance);
                    }
                    view_progress.setVisibility(View.GONE);
                    view_content.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(String errorReason) {
                    view_progress.setVisibility(View.GONE);
                    view_content.setVisibility(View.VISIBLE);
                }
            });
            HttpClient.post(in);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result updates the form; the one cancelled case handled below is the
        // return from step 2.
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case REQUEST_CODE_CITY:
                    City city = data.getParcelableExtra("CITY");
                    if (city != null){
                        // Reselecting the same area changes nothing, so a prefix the user edited
                        // by hand is kept.
                        if (insurance.carCity == null || !insurance.carCity.equals(city.area)){
                            // Looks up the parent by pid only to show "city  county"; the plate
                            // prefix is reset from the chosen area.
                            City pCity = CityDao.getInstance().getCity(city.pid);
                            String sCity = String.format("%s  %s", pCity.name, city.name);
                            tv_city.setText(sCity);
                            tv_license_head.setText(city.license);
                            insurance.carCity = city.area;
                        }
                    }
                    break;
                case REQUEST_CODE_CAMERA:
                    // The captured file goes to the parser as a File extra; the parser returns
                    // through REQUEST_CODE_PARSE.
                    Intent intent_camera = new Intent();
                    intent_camera.setClass(this, VehicleLicenseActivity.class);
                    intent_camera.putExtra("IMAGE_FILE", tempFile);
                    intent_camera.putExtra("INSURANCE", insurance);
                    startActivityForResult(intent_camera, REQUEST_CODE_PARSE);
                    break;
                case REQUEST_CODE_GALLERY:
                    // Reuses the gallery reply, whose data URI names the chosen image, by
                    // retargeting it at the parser activity.
                    data.setClass(this, VehicleLicenseActivity.class);
                    data.putExtra("INSURANCE", insurance);
                    startActivityForResult(data, REQUEST_CODE_PARSE);
                    break;
                case REQUEST_CODE_PARSE:
                    // Only plate and owner name are copied to the views; other parsed fields live
                    // in the draft and reach step 2 through it.
                    insurance = data.getParcelableExtra("INSURANCE");
                    // 车牌号码
                    if (insurance.license != null && insurance.license.length() > 0){
                        tv_license_head.setText(insurance.license.substring(0, 1));
                        et_license_body.setText(insurance.license.substring(1));
                    }
                    // 车主姓名
                    if (insurance.hostName != null && insurance.hostName.length() > 0){
                        et_name.setText(insurance.hostName);
                    }
                    break;
            }
        }
        else if (resultCode == Activity.RESULT_CANCELED){
            switch (requestCode){
                case REQUEST_CODE_CACHE:
                    // Step 2 returns its edited draft on back, so this screen keeps those edits
                    // for the next forward trip.
                    insurance = data.getParcelableExtra("INSURANCE");
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.insurance_next:
                // Moving on and scanning both need a login; otherwise the login screen opens and
                // this screen stays underneath.
                if (UserData.isEnable()){
                    doNext();
                }
                else{
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);

                    Tools.showToast("请先登录");
                }
                break;
            case R.id.insurance_car_city:
                Intent intent = new Intent(this, CityPicker.class);
                intent.putExtra("PICKER_MODE", CityPicker.MODE_COUNTY_RETURN);
                intent.putExtra("CITY_TYPE", 1);  //这里是区域可见
                startActivityForResult(intent, REQUEST_CODE_CITY);
                break;
            case R.id.insurance_card_type:
                buildPicker(tv_card_type, R.array.card_type, "选择证件类型");
                break;
            case R.id.insurance_host_sex:
                buildPicker(tv_sex, R.array.host_sex, "选择性别");
                break;
            case R.id.insurance_car_license_head:
                licensePrefixDialog.show();
                break;
            case R.id.title_bar_action_image:
                if (UserData.isEnable()){
                    parseVehicleLicense();
                }
                else{
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);

                    Tools.showToast("请先登录");
                }
                break;
            // 填入测试数据
            case R.id.insurance_test_data:
                inputTestData();
                break;
            case R.id.insurance_host_name_clear:
            case R.id.insurance_telephone_clear:
            case R.id.insurance_card_code_clear:
            case R.id.insurance_host_age_clear:
                // Same layout rule as in combine: the EditText is child 1 of the button's
                // FrameLayout.
                FrameLayout parent = (FrameLayout) view.getParent();
                EditText editText = (EditText) parent.getChildAt(1);
                editText.setText("");
                break;
        }
    }

    /**
     * Copies the form into the draft and checks it in order; the first failure focuses the field,
     * shows a toast and stops before step 2 opens.
     */
    private void doNext(){
        if (insurance.carCity == null || insurance.carCity.length() == 0){
            Tools.showToast("请选择投保城市");
            return;
        }

        // 要区分是否是新车
        insurance.newCar = !cb_new_car.isChecked();
        insurance.transferCar = cb_transfer_car.isChecked();

        // 车牌号码、车主姓名、手机号码以及证件号码必须填写
        insurance.license = tv_license_head.getText() + et_license_body.getText().toString().toUpperCase();
        // The plate is rebuilt from prefix plus upper-cased body, so a masked new car stores the
        // prefix followed by "*-*".
        if (!insurance.newCar && !Tools.checkLicense(insurance.license)){
            et_license_body.requestFocus();
            Tools.showToast("请正确输入车牌号");
            return;
        }
        insurance.hostName = et_name.getText().toString();
        if (!Tools.checkName(insurance.hostName)){
            et_name.requestFocus();
            Tools.showToast("请输入车主姓名");
            return;
        }
        insurance.telephone = et_tel.getText().toString();
        if (!Tools.checkTel(insurance.telephone)){
            et_tel.requestFocus();
            Tools.showToast("请正确填写手机号");
            return;
        }
        insurance.cardType = getCardTypeCode(tv_card_type.getText().toString());
        insurance.cardCode = et_card_code.getText().toString().toUpperCase();   // 证件号码必须大写
        // Any document code shorter than 6 characters is rejected before the per-type checks.
        if (insurance.cardCode.length() < 6){
            et_card_code.requestFocus();
            Tools.showToast("请正确填写证件号码");
            return;
        }
        // 非身份证时必须填入年龄和性别
        int intCardType = Integer.parseInt(insurance.cardType);
        switch (intCardType) {
            case 1:
            case 7:
                if (!IdcardUtils.validateIdCard18(insurance.cardCode)) {
                    et_card_code.requestFocus();
                    Tools.showToast("请正确填写18位身份证号");
                    return;
                }
                // Overwrites any age or sex typed earlier, so the ID number is the only source for
                // these types.
                insurance.hostAge = IdcardUtils.getAgeByIdCard(insurance.cardCode);
                insurance.hostSex = IdcardUtils.getGenderByIdCard(insurance.cardCode);
                break;
            default:
                String sAge = et_age.getText().toString();
                if (sAge.length() == 0) {
                    Tools.showToast("请正确填写年龄");
                    return;
                }
                // Age is parsed directly; only an empty field is rejected beforehand.
                insurance.hostAge = Integer.parseInt(sAge);
                insurance.hostSex = tv_sex.getText().toString();
                break;
        }

        // Launched for a result so a back press from step 2 can return the draft under
        // REQUEST_CODE_CACHE.
        Intent intent = new Intent(this, CarInfoStep2Activity.class);
        intent.putExtra("INSURANCE", insurance);
        startActivityForResult(intent, REQUEST_CODE_CACHE);
    }

    /**
     * Asks for storage and camera together; the shared listener opens the picture dialog or shows
     * a toast.
     */
    private void parseVehicleLicense(){
        PermissionUtil.checkPermission(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        }, listener);
    }

    private void inputTestData(){
        // Fills random-looking test values from the clock; e.g. a time ending in 042 ms gives the
        // body "SMA042".
        et_license_body.setText(String.format(Locale.CHINA, "SMA%03d", System.currentTimeMillis() % 1000));
        insurance.frameCode = String.format(Locale.CHINA, "LHGGM2631D20%05d", System.currentTimeMillis() % 1000000);
        insurance.engineCode = String.format(Locale.CHINA, "508%04d", System.currentTimeMillis() % 10000);
        insurance.carType = "锋范牌HG7154CBAS";
        insurance.modelNo = "FFD1016GZB";
        insurance.regDate = "2016-03-04";
        et_name.setText("金刚狼");
        tv_card_type.setText("身份证");
        et_card_code.setText("513721199110233619");
        if (!UserData.isEnable()){
            et_tel.setText(String.format(Locale.CHINA, "1345045%04d", System.currentTimeMillis() % 10000));
        }
        cb_new_car.setChecked(true);
    }

    /**
     * Shows a single-choice dialog with the array entry matching the view's current text
     * preselected, or none if no entry matches.
     */
    private void buildPicker(final TextView textView, int arrayId, String title){
        final String[] strArray = getResources().getStringArray(arrayId);

        // -1 tells the dialog to preselect nothing.
        int iChecked = -1;
        String sChecked = textView.getText().toString();
        for (int i = 0; i < strArray.length; i++){
            if (strArray[i].equals(sChecked)){
                iChecked = i;
                break;
            }
        }

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setSingleChoiceItems(strArray, iChecked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        textView.setText(strArray[which]);

                        if (textView.getId() == R.id.insurance_card_type){
                            // Positions 0 and 6 match codes 1 and 7 under the code-minus-one
                            // indexing in injectData; choosing them hides the sex and age row and
                            // clears the code.
                            if ((which == 0 || which == 6) && view_sex_age.getVisibility() == View.VISIBLE){
                                view_sex_age.setVisibility(View.GONE);
                                et_card_code.setText("");
                            }
                            else if ((which != 0 && which != 6) && view_sex_age.getVisibility() == View.GONE){
                                view_sex_age.setVisibility(View.VISIBLE);
                            }
                        }

                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Maps a displayed document name to its code by matching position in the two parallel arrays.
     */
    private static String getCardTypeCode(String cardType){
        int index = 0;
        for (; index < cardTypeStr.length; index++){
            if (cardTypeStr[index].equals(cardType)){
                break;
            }
        }
        // An unmatched name leaves index equal to the length, and the modulo turns it to 0, so the
        // first code is returned; with 8 names, index 8 becomes 0.
        index = index % cardTypeStr.length;
        return cardTypeCode[index];
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // ON_PERMISSION_RESULT is assumed to be the code PermissionUtil uses. Any single denial
        // reports rejection; otherwise the picture dialog opens through onAllowed.
        if (requestCode == PermissionUtil.ON_PERMISSION_RESULT && listener != null){
            for (int result : grantResults){
                if (result == PackageManager.PERMISSION_DENIED){
                    listener.onRejected();
                    return;
                }
            }
            listener.onAllowed();
        }
    }


    /**
     * 拍照时图片的临时文件
     */
    private File tempFile;

    /**
     * Item 0 opens the gallery and item 1 the camera; any other index does nothing.
     */
    private void showPictureDialog(){
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择行驶证").setItems(getResources().getStringArray(R.array.avatar_picker), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0: //本地图库
                        importImg();
                        break;
                    case 1: //摄像头拍摄照片
                        takePhoto();
                        break;
                    default:
                        break;
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();

        dialog.show();
    }

    public void importImg(){
        // The reply's data URI is forwarded as-is to the parser in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    public void takePhoto(){
        // A fresh path on each call; onActivityResult passes this same file to the parser, so it
        // must stay set until the camera returns.
        tempFile = new File(Tools.getTempImgPath());

        // Without external storage the camera is never launched and nothing is shown.
        if (SystemModel.getInstance().isSdcardExist()) {
            //如果在Android7.0以上, 使用FileProvider获取Uri
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName()+".fileProvider", tempFile));
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            }
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        }
    }

}
