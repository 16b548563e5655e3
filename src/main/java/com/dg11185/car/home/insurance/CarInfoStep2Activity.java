/*
 * Second step of the insurance quote form, where the user fills in vehicle details that are read
 * from and written back to the Insurance object passed in under the "INSURANCE" extra. onCreate
 * loads resources, binds views and then wires listeners and fills the fields from that object,
 * hiding or showing extra field groups by the prefix of carCity. The car-type picker, the
 * garage-add request and InsuranceInfoActivity are reached from onClick, and their results flow
 * back through onActivityResult into the same object. Form values are copied into the object when
 * checks pass in doNext and on every finish, where they are returned as the result.
 */
package com.dg11185.car.home.insurance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.UserData;
import com.dg11185.car.data.event.UserChangeEvent;
import com.dg11185.car.db.bean.Car;
import com.dg11185.car.db.bean.City;
import com.dg11185.car.db.bean.Insurance;
import com.dg11185.car.db.dao.CityDao;
import com.dg11185.car.home.user.LoginActivity;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.car.CarEditHttpIn;
import com.dg11185.car.net.car.CarEditHttpOut;
import com.dg11185.car.util.IdcardUtils;
import com.dg11185.car.util.Tools;
import com.dg11185.ui.CarProgressDialog;
import com.dg11185.ui.CardDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 沿用Insurance数据
 */
public class CarInfoStep2Activity extends BaseSwipeBackActivity implements View.OnClickListener, TextWatcher {

    /**
     * Request code for CarTypePicker; onActivityResult reads MODEL_NO, MODEL_NAME and
     * MODEL_PASSENGERS only for this code with RESULT_OK.
     */
    private static final int REQUEST_CODE_CAR_TYPE = 0;
    /**
     * Request code for InsuranceInfoActivity; its result is accepted only when that screen returns
     * result code 1.
     */
    private static final int REQUEST_CODE_CACHE = 1;

    /**
     * Shared state of the whole screen: filled from the intent, edited by pickers and checks, then
     * passed on to the next screen and returned by cacheData.
     */
    private Insurance insurance;
    private EditText et_frame_code;
    private EditText et_engine_code;
    private EditText et_ca_code;
    private EditText et_taxpayer_name;
    private EditText et_taxpayer_code;
    private TextView tv_date;
    private TextView tv_car_energy;
    private TextView tv_car_type;
    private TextView tv_transfer_date;
    private TextView tv_commerce_date;
    private TextView tv_traffic_date;
    private TextView tv_count;
    private TextView tv_ca_type;
    private TextView tv_ca_date;
    private TextView tv_auth_code;
    private CheckBox cb_car_add;//是否添加到车库
    private SimpleDateFormat sdf;
    /**
     * True only after a model was picked here; the next edit of frame code, engine code or
     * registration date then clears that model once and resets this flag.
     */
    private boolean isCarTypeWatching;
    /**
     * EditTexts that get a clear button; each must sit at child index 1 of a FrameLayout whose
     * child 2 is the clear view.
     */
    private int[] clearEditorIds;//需要使用的带清除功能的editor

    //能源类型
    private static String[] energyTypeCode;
    //车辆注册地编码
    private static String[] registryCodes;
    //车辆注册地名称
    private static String[] registryNames;
    //车辆来历凭证种类
    private static String[] caTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.activity_insurance_car_info);
        // The order matters: initData must load insurance and the arrays before combine reads
        // them, and initUI must bind the views that combine uses.
        initData();
        initUI();
        combine();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ins_car_info_step2;
    }

    private void initData() {
        // A missing extra ends the screen with a RuntimeException, because every later step
        // dereferences insurance.
        insurance = getIntent().getParcelableExtra("INSURANCE");
        if (insurance == null) {
            throw new RuntimeException("未传入参数 INSURANCE");
        }
        sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // These arrays back index lookups: fuelType indexes energy_type, caTypeId - 1 indexes
        // certificate_types, and registry_code and registry_name are used as parallel arrays with
        // the same index.
        energyTypeCode = getResources().getStringArray(R.array.energy_type);
        caTypes = getResources().getStringArray(R.array.certificate_types);
        registryNames = getResources().getStringArray(R.array.registry_name);
        registryCodes = getResources().getStringArray(R.array.registry_code);
        clearEditorIds = new int[]{R.id.insurance_engine_code, R.id.insurance_frame_code,
                R.id.insurance_certificate_code, R.id.insurance_taxpayer_name, R.id.insurance_taxpayer_code};
    }

    @Override
    public void finish() {
        // Every exit, including the back button in the title bar, first stores the form into
        // insurance and sets it as the result.
        cacheData();
        super.finish();
    }

    private void initUI() {
        et_frame_code = (EditText) findViewById(R.id.insurance_frame_code);
        et_engine_code = (EditText) findViewById(R.id.insurance_engine_code);
        tv_date = (TextView) findViewById(R.id.insurance_register_date);
        tv_car_energy = (TextView) findViewById(R.id.insurance_car_energy);
        tv_commerce_date = (TextView) findViewById(R.id.insurance_commerce_date);
        tv_traffic_date = (TextView) findViewById(R.id.insurance_traffic_date);
        tv_car_type = (TextView) findViewById(R.id.insurance_car_type);
        tv_transfer_date = (TextView) findViewById(R.id.insurance_transfer_date);
        tv_count = (TextView) findViewById(R.id.insurance_passenger_count);
        tv_ca_type = (TextView) findViewById(R.id.insurance_certificate_type);
        et_ca_code = (EditText) findViewById(R.id.insurance_certificate_code);
        tv_ca_date = (TextView) findViewById(R.id.insurance_certificate_date);
        et_taxpayer_name = (EditText) findViewById(R.id.insurance_taxpayer_name);
        et_taxpayer_code = (EditText) findViewById(R.id.insurance_taxpayer_code);
        tv_auth_code = (TextView) findViewById(R.id.insurance_taxpayer_auth_code);
        cb_car_add = (CheckBox) findViewById(R.id.car_add);
    }

    private void combine() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);

        findViewById(R.id.insurance_next).setOnClickListener(this);
        findViewById(R.id.fq_car_type).setOnClickListener(this);
        findViewById(R.id.fq_frame_code).setOnClickListener(this);
        findViewById(R.id.fq_engine_code).setOnClickListener(this);
        findViewById(R.id.fq_register_date).setOnClickListener(this);
        findViewById(R.id.insurance_commerce_date).setOnClickListener(this);
        findViewById(R.id.insurance_traffic_date).setOnClickListener(this);

        // The transfer date row appears only for a transferred car, and only then gets a click
        // listener.
        if (insurance.transferCar) {
            ((FrameLayout) tv_transfer_date.getParent()).setVisibility(View.VISIBLE);
            tv_transfer_date.setOnClickListener(this);
            tv_transfer_date.setText(insurance.transferDate);
        } else {
            ((FrameLayout) tv_transfer_date.getParent()).setVisibility(View.GONE);
        }

        // Extra fields depend on the carCity prefix: "00001" shows the certificate type, code and
        // date, "00002" shows taxpayer name, ID number and registration area, and "0001900002"
        // shows only name and ID number; doNext and cacheData test the same prefixes in the same
        // order.
        if (insurance.carCity.startsWith("00001")) {
            ((FrameLayout) tv_ca_type.getParent()).setVisibility(View.VISIBLE);
            ((FrameLayout) et_ca_code.getParent()).setVisibility(View.VISIBLE);
            ((FrameLayout) tv_ca_date.getParent()).setVisibility(View.VISIBLE);
            tv_ca_type.setOnClickListener(this);
            tv_ca_date.setOnClickListener(this);
        } else if (insurance.carCity.startsWith("00002")) {
            ((FrameLayout) et_taxpayer_name.getParent()).setVisibility(View.VISIBLE);
            ((FrameLayout) et_taxpayer_code.getParent()).setVisibility(View.VISIBLE);
            ((FrameLayout) tv_auth_code.getParent()).setVisibility(View.VISIBLE);
            tv_auth_code.setOnClickListener(this);
        } else if (insurance.carCity.startsWith("0001900002")) {
            ((FrameLayout) et_taxpayer_name.getParent()).setVisibility(View.VISIBLE);
            ((FrameLayout) et_taxpayer_code.getParent()).setVisibility(View.VISIBLE);
        }

        // Clear buttons are wired only for rows still visible at this point, so rows hidden in the
        // layout or above get no listener.
        for (int id : clearEditorIds) {
            EditText editText = (EditText) findViewById(id);
            FrameLayout parentView = (FrameLayout) editText.getParent();
            if (parentView.getVisibility() != View.GONE) {
                // The clear view at child 2 is captured here so the watcher below can toggle it;
                // its click handler finds the EditText again as child 1 of the same parent.
                final View clearView = parentView.getChildAt(2);
                clearView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((EditText) (((FrameLayout) v.getParent())).getChildAt(1)).setText("");
                    }
                });
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Shows the clear button only while the field has text, e.g. typing one
                        // character makes it visible and deleting it hides it again.
                        if (s.length() == 0 && clearView.getVisibility() != View.INVISIBLE) {
                            clearView.setVisibility(View.INVISIBLE);
                        } else if (s.length() > 0 && clearView.getVisibility() != View.VISIBLE) {
                            clearView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }

        // Runs after the clear-button watchers are attached, so text set here already shows the
        // clear buttons, and before this activity registers itself as a watcher, so filling the
        // fields does not go through onTextChanged.
        injectData(insurance);

        // The text is only displayed in capitals; checkCarTypeParam and cacheData still call
        // toUpperCase on what is read back.
        et_frame_code.setTransformationMethod(new Tools.AllCapTransformationMethod());
        et_engine_code.setTransformationMethod(new Tools.AllCapTransformationMethod());
        // Changing frame or engine code can invalidate an already chosen model, which
        // onTextChanged then clears.
        et_frame_code.addTextChangedListener(this);
        et_engine_code.addTextChangedListener(this);

        tv_date.setOnClickListener(this);
        tv_car_type.setOnClickListener(this);
        tv_car_energy.setOnClickListener(this);

        // The add-to-garage box is hidden for a new car, and for an existing car when the garage
        // already holds an entry with the same license.
        if (insurance.newCar) {
            cb_car_add.setVisibility(View.GONE);
        } else {
            cb_car_add.setVisibility(View.VISIBLE);
            for (Car car : UserData.getInstance().garage) {
                if (car.license.equals(insurance.license)) {
                    cb_car_add.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 把Insurance的数据, 注入到已有界面
     */
    private void injectData(Insurance insurance) {
        et_frame_code.setText(insurance.frameCode);
        et_engine_code.setText(insurance.engineCode);
        tv_date.setText(insurance.regDate);
        //处理保险起始日期
        if (insurance.trafficTime - System.currentTimeMillis() < 86400000) {
            // A start date less than one day ahead is moved to now plus 86400000 ms (24 h); an
            // unset time of 0 also becomes tomorrow, so the date fields below are never in the
            // past.
            insurance.trafficTime = System.currentTimeMillis() + 86400000;
        }
        if (insurance.commerceTime - System.currentTimeMillis() < 86400000) {
            insurance.commerceTime = System.currentTimeMillis() + 86400000;
        }
        // fuelType is used directly as an index into energy_type, so it must be within that array.
        tv_car_energy.setText(energyTypeCode[insurance.fuelType]);
        tv_traffic_date.setText(sdf.format(insurance.trafficTime));
        tv_commerce_date.setText(sdf.format(insurance.commerceTime));
        if (insurance.passengers > 0) {
            tv_count.setText(String.format(Locale.CHINA, "%d人", insurance.passengers));
        }
        if (insurance.caTypeId > 0) {
            // caTypeId is stored 1-based with 0 meaning none; e.g. caTypeId 2 shows caTypes[1].
            tv_ca_type.setText(caTypes[insurance.caTypeId - 1]);
        }
        et_ca_code.setText(insurance.caCode);
        tv_ca_date.setText(insurance.caDate);
        et_taxpayer_name.setText(insurance.taxpayerName);
        et_taxpayer_code.setText(insurance.taxpayerCode);
        if (insurance.authCode != null && insurance.authCode.length() > 0) {
            // The stored code is looked up in registry_code and the same index is shown from
            // registryNames; an unknown code falls back to index 0.
            tv_auth_code.setText(registryNames[getStringArrayPosition(insurance.authCode, R.array.registry_code)]);
        }
    }

    /**
     * Returns the index of name in the given string array by exact match; an empty name or no
     * match both return 0, so the first entry stands in for not found.
     */
    private int getStringArrayPosition(String name, int arrayResId) {
        if (name.length() != 0) {
            String[] stringArray = getResources().getStringArray(arrayResId);
            for (int i = 0; i < stringArray.length; i++) {
                if (name.equals(stringArray[i])) {
                    return i;
                }
            }
            return 0;
        } else {
            return 0;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clears a chosen model when its inputs change after it was picked; it does nothing until
        // a model has been picked in this screen, and it also runs when the registration date
        // picker passes null.
        if (insurance.modelNo != null && isCarTypeWatching) {
            insurance.modelNo = null;
            tv_car_type.setText("");
            isCarTypeWatching = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAR_TYPE:
                    // A picked model sets modelNo and carType, fills the passenger text from the
                    // picker, and starts watching inputs so later edits drop it.
                    insurance.modelNo = data.getStringExtra("MODEL_NO");
                    insurance.carType = data.getStringExtra("MODEL_NAME");
                    tv_car_type.setText(insurance.carType);
                    tv_count.setText(data.getStringExtra("MODEL_PASSENGERS"));
                    isCarTypeWatching = true;
                    break;
                default:
                    break;
            }
        } else if (resultCode == 1) {
            // InsuranceInfoActivity may return edited start dates; a value of 0 means unchanged
            // and keeps the current one.
            if (requestCode == REQUEST_CODE_CACHE) {
                Insurance newIns = data.getParcelableExtra("INSURANCE");
                if (newIns != null) {
                    if (newIns.commerceTime != 0) {
                        insurance.commerceTime = newIns.commerceTime;
                        tv_commerce_date.setText(sdf.format(insurance.commerceTime));
                    }
                    if (newIns.trafficTime != 0) {
                        insurance.trafficTime = newIns.trafficTime;
                        tv_traffic_date.setText(sdf.format(insurance.trafficTime));
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A single handler for all clickable views, dispatched by id.
        switch (v.getId()) {
            case R.id.insurance_passenger_count:
                buildPicker(tv_count, R.array.passenger_count, "选择核载人数");
                break;
            case R.id.insurance_next:
                // Without a logged-in user the next step opens the login screen instead and the
                // form stays as it is.
                if (UserData.isEnable()) {
                    doNext();
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    Tools.showToast("请先登录");
                }
                break;
            case R.id.fq_frame_code:
                popDialog(R.drawable.ic_card_frame_code);
                break;
            case R.id.fq_engine_code:
                popDialog(R.drawable.ic_card_engine_code);
                break;
            case R.id.fq_register_date:
                popDialog(R.drawable.ic_card_register_date);
                break;
            case R.id.insurance_register_date:
                iosDatePicker(tv_date);
                break;
            case R.id.insurance_car_energy:
                buildPicker(tv_car_energy, R.array.energy_type, "选择能源类型");
                break;
            case R.id.insurance_commerce_date:
                iosDatePicker(tv_commerce_date, true);
                break;
            case R.id.insurance_traffic_date:
                iosDatePicker(tv_traffic_date, false);
                break;
            case R.id.insurance_transfer_date:
                iosDatePicker(tv_transfer_date);
                break;
            case R.id.fq_car_type:
                popDialog(R.drawable.ic_card_car_type);
                break;
            case R.id.insurance_car_type:
                // The model picker needs a full frame code, engine code and registration date,
                // which checkCarTypeParam also writes into insurance before it is passed along.
                if (checkCarTypeParam()) {
                    Intent intent = new Intent(CarInfoStep2Activity.this, CarTypePicker.class);
                    intent.putExtra("INSURANCE", insurance);
                    startActivityForResult(intent, REQUEST_CODE_CAR_TYPE);
                }
                break;
            case R.id.insurance_certificate_type:
                buildPicker(tv_ca_type, R.array.certificate_types, "选择凭证类型");
                break;
            case R.id.insurance_certificate_date:
                iosDatePicker(tv_ca_date);
                break;
            case R.id.insurance_taxpayer_auth_code:
                buildPicker(tv_auth_code, R.array.registry_name, "选择车辆注册地");
                break;
            case R.id.title_bar_return:
                finish();
                break;
            // Shared clear handling: empties the EditText at child index 1 of the button's
            // FrameLayout.
            case R.id.insurance_host_name_clear:
            case R.id.insurance_telephone_clear:
            case R.id.insurance_card_code_clear:
            case R.id.insurance_host_age_clear:
                ((EditText) (((FrameLayout) v.getParent())).getChildAt(1)).setText("");
                break;
        }
    }

    /**
     * Past-date picker for the registration, transfer and certificate dates; it hides the
     * keyboard, limits choices to the last 20 years up to now and writes the picked date as
     * yyyy-MM-dd text.
     */
    private void iosDatePicker(final TextView datePicker) {
        closeInputMethodPane();
        TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        switch (datePicker.getId()) {
            case R.id.insurance_register_date:
                pvTime.setTitle("注册日期");
                break;
            case R.id.insurance_transfer_date:
                pvTime.setTitle("过户日期");
                break;
            case R.id.insurance_certificate_date:
                pvTime.setTitle("凭证日期");
                break;
        }
        Calendar calendar = Calendar.getInstance();
        pvTime.setMaxDate(calendar.getTimeInMillis());
        // The minimum is the same moment 20 years back, e.g. picking in 2024 allows dates from
        // 2004 up to today.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 20);
        pvTime.setMinDate(calendar.getTimeInMillis());
        // The initial date comes from the field text; empty or unparsable text falls back to
        // today.
        final String sDate = datePicker.getText().toString();
        //设置时间
        if (sDate.length() == 0) {
            pvTime.setTime(new Date());
        } else {
            try {
                pvTime.setTime(sdf.parse(sDate));
            } catch (ParseException e) {
                pvTime.setTime(new Date());
            }
        }
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            public void onTimeSelect(Date date) {
                // A date after the current moment is refused with a toast and leaves the field
                // unchanged.
                if (date.getTime() > System.currentTimeMillis()) {
                    Tools.showToast("无效时间，请重新选择");
                } else {
                    String dateStr = sdf.format(date);
                    // Only a changed date is written; on the registration date this also goes
                    // through onTextChanged, so a model chosen for the old date is cleared.
                    if (!sDate.equals(dateStr)) {
                        datePicker.setText(dateStr);
                        if (datePicker.getId() == R.id.insurance_register_date) {
                            onTextChanged(null, 0, 0, 0);
                        }
                    }
                }
            }
        });
        pvTime.show();
    }

    /**
     * Start-date picker for commercial (isCommerce true) or compulsory cover; unlike the other
     * picker it writes the chosen time straight into insurance.
     */
    private void iosDatePicker(final TextView textView, final boolean isCommerce) {
        final TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        if (isCommerce) {
            pvTime.setTitle("商业险生效日期");
        } else {
            pvTime.setTitle("交强险生效日期");
        }
        // The allowed range runs from now plus one day (86400000 ms) to now plus 90 days
        // (7776000000 ms = 90 × 86400000).
        pvTime.setMinDate(86400000 + System.currentTimeMillis());
        pvTime.setMaxDate(7776000000L + System.currentTimeMillis());
        if (isCommerce) {
            // An unset time of 0 is set to now before it is used as the picker's starting date.
            if (insurance.commerceTime == 0) {
                insurance.commerceTime = System.currentTimeMillis();
            }
            pvTime.setTime(new Date(insurance.commerceTime));
        } else {
            if (insurance.trafficTime == 0) {
                insurance.trafficTime = System.currentTimeMillis();
            }
            pvTime.setTime(new Date(insurance.trafficTime));
        }
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            public void onTimeSelect(Date date) {
                // A pick before now or more than 90 days ahead is refused with a toast and changes
                // nothing.
                if (date.getTime() < System.currentTimeMillis() || date.getTime() > 7776000000L + System.currentTimeMillis()) {
                    Tools.showToast("请选择今后三个月内的日期");
                } else {
                    textView.setText(sdf.format(date));
                    if (isCommerce) {
                        insurance.commerceTime = date.getTime();
                    } else {
                        insurance.trafficTime = date.getTime();
                    }
                }
            }
        });
        pvTime.show();
    }

    /**
     * 示例卡片弹窗
     */
    private void popDialog(int res) {
        // Shows an example card whose image is given by the drawable id.
        Dialog dialog = new CardDialog(this, res);
        dialog.show();
    }

    /**
     * 创建选择器对话框
     */
    private void buildPicker(final TextView textView, int arrayId, String title) {
        // Single-choice dialog over a string array; the chosen entry's text goes into textView,
        // and callers later map that text back to an index or code.
        final String[] strArray = getResources().getStringArray(arrayId);

        //获取默认值位置
        int position = -1;
        // The current text preselects its matching entry; with no text or no match the position
        // stays -1, so no item starts checked.
        String defaultValue = textView.getText().toString();
        if (defaultValue.length() > 0) {
            for (int i = 0; i < strArray.length; i++) {
                if (strArray[i].equals(defaultValue)) {
                    position = i;
                    break;
                }
            }
        }

        new AlertDialog.Builder(this).setTitle(title).setSingleChoiceItems(strArray, position, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the label is written here; nothing in insurance changes until
                // checkCarTypeParam, doNext or cacheData reads it back.
                textView.setText(strArray[which]);
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 检查车型识别参数
     */
    private boolean checkCarTypeParam() {
        // Each value is stored in insurance before its check, so fields checked before a failing
        // one are already updated.
        insurance.frameCode = et_frame_code.getText().toString().toUpperCase();
        // The frame code must be exactly 17 characters, while the engine code below only needs at
        // least 6.
        if (insurance.frameCode.length() != 17) {
            et_frame_code.requestFocus();
            Tools.showToast("请输入完整17位车架号");
            return false;
        }
        insurance.engineCode = et_engine_code.getText().toString().toUpperCase();
        if (insurance.engineCode.length() < 6) {
            et_engine_code.requestFocus();
            Tools.showToast("请输入完整发动机号");
            return false;
        }
        insurance.regDate = tv_date.getText().toString();
        if (insurance.regDate.length() == 0) {
            Tools.showToast("请选择注册日期");
            return false;
        }
        // The fuel type is stored as the index of the shown label; an empty label gives 0.
        insurance.fuelType = getStringArrayPosition(tv_car_energy.getText().toString(), R.array.energy_type);
        return true;
    }

    /**
     * 下一步
     */
    private void doNext() {
        // Checks run in screen order and stop at the first failure with a toast; only a fully
        // valid form reaches the garage request or the next screen.
        if (checkCarTypeParam()) {
            insurance.carType = tv_car_type.getText().toString();
            // A model counts as chosen only with both a visible name and a modelNo, since edits
            // after picking clear modelNo.
            if (insurance.carType.length() == 0 || insurance.modelNo == null) {
                Tools.showToast("请选择品牌型号");
                return;
            }
            // Only the first character of the passenger text is parsed, e.g. "5人" gives 5.
            insurance.passengers = Integer.parseInt(tv_count.getText().toString().substring(0, 1));
            insurance.transferDate = tv_transfer_date.getText().toString();
            // The transfer date is required only for a transferred car; otherwise it is skipped
            // and the else branch below shows its toast.
            if (!insurance.transferCar || insurance.transferDate.length() != 0) {
                if (insurance.carCity.startsWith("00001")) {
                    String caType = tv_ca_type.getText().toString();
                    if (caType.length() == 0) {
                        Tools.showToast("请选择车辆来历凭证种类");
                        return;
                    }
                    // The chosen certificate label is stored 1-based, e.g. the first entry gives
                    // caTypeId 1.
                    insurance.caTypeId = getStringArrayPosition(caType, R.array.certificate_types) + 1;
                    insurance.caCode = et_ca_code.getText().toString();
                    if (insurance.caCode.length() == 0) {
                        Tools.showToast("请输入车辆来历凭证编号");
                        et_ca_code.requestFocus();
                        return;
                    }
                    insurance.caDate = tv_ca_date.getText().toString();
                    if (insurance.caDate.length() == 0) {
                        Tools.showToast("请选择车辆来历凭证所载日期");
                        return;
                    }
                } else if (insurance.carCity.startsWith("00002")) {
                    insurance.taxpayerName = et_taxpayer_name.getText().toString();
                    if (insurance.taxpayerName.length() == 0) {
                        Tools.showToast("请输入车船税纳税人姓名");
                        et_taxpayer_name.requestFocus();
                        return;
                    }
                    insurance.taxpayerCode = et_taxpayer_code.getText().toString();
                    if (insurance.taxpayerCode.length() == 0) {
                        Tools.showToast("请输入车船税纳税人身份证号");
                        et_taxpayer_code.requestFocus();
                        return;
                    }
                    // The ID number must also pass IdcardUtils.validateCard, not just be
                    // non-empty.
                    if (!IdcardUtils.validateCard(insurance.taxpayerCode)) {
                        Tools.showToast("请正确输入身份证号");
                        et_taxpayer_code.requestFocus();
                        return;
                    }
                    String authName = tv_auth_code.getText().toString();
                    if (authName.length() == 0) {
                        Tools.showToast("请选择行驶证登记地址");
                        return;
                    }
                    // The chosen area name is turned into its code through the parallel
                    // registry_name and registry_code arrays.
                    insurance.authCode = registryCodes[getStringArrayPosition(authName, R.array.registry_name)];
                } else if (insurance.carCity.startsWith("0001900002")) {
                    insurance.taxpayerName = et_taxpayer_name.getText().toString();
                    if (insurance.taxpayerName.length() == 0) {
                        Tools.showToast("请输入车船税纳税人姓名");
                        et_taxpayer_name.requestFocus();
                        return;
                    }
                    insurance.taxpayerCode = et_taxpayer_code.getText().toString();
                    if (insurance.taxpayerCode.length() == 0) {
                        Tools.showToast("请输入车船税纳税人身份证号");
                        et_taxpayer_code.requestFocus();
                        return;
                    }
                    if (!IdcardUtils.validateCard(insurance.taxpayerCode)) {
                        Tools.showToast("请正确输入身份证号");
                        et_taxpayer_code.requestFocus();
                        return;
                    }
                }

                // The car goes to the garage only when the box is shown and checked; the next
                // screen then opens only after the request succeeds.
                if (cb_car_add.getVisibility() == View.VISIBLE && cb_car_add.isChecked()) {
                    //先添加到车库
                    CarEditHttpIn in = new CarEditHttpIn();
                    in.addData("carNumber", insurance.license, true);
                    // The area sent is the parent of the car's city by pid; if either lookup
                    // fails, the area fields are left out of the request.
                    City city = CityDao.getInstance().getCity(insurance.carCity);
                    if (city != null) {
                        city = CityDao.getInstance().getCity(city.pid);
                    }
                    if (city != null) {
                        in.addData("areaNum", city.area, true);
                        in.addData("areaName", city.name, true);
                    }
                    in.addData("userId", UserData.getInstance().id, true);
                    if (insurance.frameCode != null && insurance.frameCode.length() > 0) {
                        in.addData("frameNo", insurance.frameCode, true);
                    }
                    if (insurance.engineCode != null && insurance.engineCode.length() > 0) {
                        in.addData("engineNo", insurance.engineCode, true);
                    }
                    // The progress dialog stays up until one of the callbacks dismisses it.
                    final CarProgressDialog dialog = CarProgressDialog.show(this, null, "添加车辆至车库...");
                    in.setActionListener(new HttpIn.ActionListener<CarEditHttpOut>() {
                        @Override
                        public void onSuccess(CarEditHttpOut result) {
                            dialog.dismiss();
                            // The new car is added to the local garage and a CAR_ADD event is sent
                            // out.
                            UserData.getInstance().garage.add(result.car);
                            UserData.getInstance().dispatch(
                                    new UserChangeEvent(UserChangeEvent.CAR_ADD, null));
                            goNextActivity();
                            // Hiding the box stops a second add when the user comes back to this
                            // screen and taps next again.
                            cb_car_add.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(String errInfo) {
                            dialog.dismiss();
                            // On failure the user stays here with the error text, and the form can
                            // be sent again.
                            Tools.showToast(errInfo);
                        }
                    });
                    HttpClient.post(in);
                } else {
                    goNextActivity();
                }
            } else {
                Tools.showToast("请选择过户日期");
            }
        }
    }

    private void goNextActivity() {
        Intent intent = new Intent(this, InsuranceInfoActivity.class);
        intent.putExtra("INSURANCE", insurance);
        // Started for a result so the start dates the next screen returns can be copied back under
        // REQUEST_CODE_CACHE.
        startActivityForResult(intent, REQUEST_CODE_CACHE);
    }

    /**
     * Hides the soft keyboard of the focused view, if any, so it does not cover the date picker.
     */
    private void closeInputMethodPane() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            View view = getCurrentFocus();
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Copies all form fields into insurance without checking them and sets them as the result, so
     * a caller gets the current input back even when the user leaves early.
     */
    private void cacheData() {
        insurance.frameCode = et_frame_code.getText().toString().toUpperCase();
        insurance.engineCode = et_engine_code.getText().toString().toUpperCase();
        insurance.regDate = tv_date.getText().toString();
        insurance.fuelType = getStringArrayPosition(tv_car_energy.getText().toString(), R.array.energy_type);
        String carType = tv_car_type.getText().toString();
        if (carType.length() > 0) {
            // An empty model label keeps the carType already stored.
            insurance.carType = carType;
        }
        if (tv_count.getText().length() > 0) {
            // Passengers are saved only when the count field has text, using its first character
            // as in doNext.
            insurance.passengers = Integer.parseInt(tv_count.getText().toString().substring(0, 1));
        }
        if (insurance.carCity.startsWith("00001")) {
            String caType = tv_ca_type.getText().toString();
            if (caType.length() > 0) {
                // The certificate type is stored only when one was chosen, keeping the earlier
                // caTypeId otherwise.
                insurance.caTypeId = getStringArrayPosition(caType, R.array.certificate_types) + 1;
            }
            insurance.caCode = et_ca_code.getText().toString();
            insurance.caDate = tv_ca_date.getText().toString();
        } else if (insurance.carCity.startsWith("00002")) {
            insurance.taxpayerName = et_taxpayer_name.getText().toString();
            insurance.taxpayerCode = et_taxpayer_code.getText().toString();
            String authName = tv_auth_code.getText().toString();
            if (authName.length() > 0) {
                insurance.authCode = registryCodes[getStringArrayPosition(authName, R.array.registry_name)];
            }
        } else if (insurance.carCity.startsWith("0001900002")) {
            insurance.taxpayerName = et_taxpayer_name.getText().toString();
            insurance.taxpayerCode = et_taxpayer_code.getText().toString();
        }

        Intent intent = new Intent();
        intent.putExtra("INSURANCE", insurance);
        // The result code is 0, which is RESULT_CANCELED, yet the intent still carries the updated
        // insurance.
        setResult(0, intent);
    }
}
