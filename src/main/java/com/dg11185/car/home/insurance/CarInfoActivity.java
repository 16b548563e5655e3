/*
 * Collects vehicle and owner details into one Insurance record, checks them, and hands the record
 * to InsuranceInfoActivity. onCreate runs initData, then initUI, then combine; combine relies on
 * the clear-button ids and the views found by the first two. If the intent carried a record,
 * combine shows it and, for a logged-in user, fetches a server copy by license that replaces and
 * re-displays it; otherwise a new record is seeded from the current city. Pickers,
 * onActivityResult and doNext all write into the shared insurance field. The text watcher drops a
 * chosen car model whenever watched input changes after a model result has arrived.
 */
package com.dg11185.car.home.insurance;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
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
import com.dg11185.car.util.IdcardUtils;
import com.dg11185.car.util.SlideBackActivity;
import com.dg11185.car.util.Tools;
import com.dg11185.ui.CardDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own click listener and text watcher: onClick dispatches every registered
 * view by id, and the TextWatcher methods serve the license body, frame code, engine code and name
 * fields.
 */
public class CarInfoActivity extends SlideBackActivity implements View.OnClickListener, TextWatcher {

    /**
     * Request codes that onActivityResult switches on to tell a car-model result from a
     * city-picker result.
     */
    private static final int REQUEST_CODE_CAR_TYPE = 0;
    private static final int REQUEST_CODE_CITY = 1;


    private TextView tv_city, tv_license_head, tv_date, tv_card_type, tv_car_energy, tv_sex, tv_count;
    private EditText et_license_body, et_frame_code, et_engine_code, et_tel, et_card_code, et_age;
    private TextView et_name;
    private View view_sex_age;

    private View view_progress, view_content;

    /**
     * One yyyy-MM-dd pattern both parses a stored regDate to seed the pickers and formats picked
     * dates, so the stored strings round-trip.
     */
    private SimpleDateFormat sdf;

    /**
     * Parallel resource arrays: cardTypeStr[i] is the label whose code is cardTypeCode[i], and an
     * index into energyTypeCode is the int stored as fuelType. They are static so the static
     * getCardTypeCode can read them, and initData refills them on each creation.
     */
    private static String[] cardTypeStr, cardTypeCode, energyTypeCode;
    /**
     * Each id is a clear button inside a FrameLayout whose child at index 1 is the EditText it
     * empties; both combine and onClick depend on that layout.
     */
    private int[] clearButtonResIds;

    /**
     * The one record the whole screen edits; taken from the intent or created in combine, then
     * passed on by doNext.
     */
    private Insurance insurance;

    /**
     * Stays false until a car-model result is received, so onTextChanged cannot clear a model
     * during the initial fills.
     */
    private boolean isCarTypeWatching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ins_car_info);
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.activity_insurance_car_info);

        initData();
        initUI();
        combine();
    }

    private void initData() {
        // May be null; combine chooses between showing this record and building a new one.
        insurance = getIntent().getParcelableExtra("INSURANCE");
        sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        cardTypeStr = getResources().getStringArray(R.array.card_type);
        cardTypeCode = getResources().getStringArray(R.array.card_type_id);
        energyTypeCode = getResources().getStringArray(R.array.energy_type);

        clearButtonResIds = new int[]{R.id.insurance_car_license_body_clear, R.id.insurance_card_code_clear, R.id.insurance_engine_code_clear,
                R.id.insurance_frame_code_clear, R.id.insurance_host_age_clear, R.id.insurance_host_name_clear, R.id.insurance_telephone_clear};
    }

    private void initUI() {
        tv_city = (TextView) findViewById(R.id.insurance_car_city);
        tv_license_head = (TextView) findViewById(R.id.insurance_car_license_head);
        et_license_body = (EditText) findViewById(R.id.insurance_car_license_body);
        et_frame_code = (EditText) findViewById(R.id.insurance_frame_code);
        et_engine_code = (EditText) findViewById(R.id.insurance_engine_code);
        tv_date = (TextView) findViewById(R.id.insurance_register_date);
        et_name = (TextView) findViewById(R.id.insurance_host_name);
        et_tel = (EditText) findViewById(R.id.insurance_telephone);
        tv_card_type = (TextView) findViewById(R.id.insurance_card_type);
        et_card_code = (EditText) findViewById(R.id.insurance_card_code);
        tv_car_energy = (TextView) findViewById(R.id.insurance_car_energy);
        tv_count = (TextView) findViewById(R.id.insurance_passenger_count);

        view_sex_age = findViewById(R.id.insurance_sex_age);
        tv_sex = (TextView) view_sex_age.findViewById(R.id.insurance_host_sex);
        et_age = (EditText) view_sex_age.findViewById(R.id.insurance_host_age);

        view_content = findViewById(R.id.content_view);
        view_progress = findViewById(R.id.progress_view);
    }

    private void combine() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        findViewById(R.id.insurance_next).setOnClickListener(this);
        findViewById(R.id.fq_frame_code).setOnClickListener(this);
        findViewById(R.id.fq_engine_code).setOnClickListener(this);
        findViewById(R.id.fq_register_date).setOnClickListener(this);

        // 动态显示清除按钮
        for (int id : clearButtonResIds) {
            final View view = findViewById(id);
            view.setOnClickListener(this);

            // Shows the clear button only while its field holds text, using the same child-index-1
            // layout rule as onClick.
            final EditText editText = (EditText) ((FrameLayout) view.getParent()).getChildAt(1);
            editText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 0) {
                        if (view.getVisibility() != View.INVISIBLE) {
                            view.setVisibility(View.INVISIBLE);
                        }
                    } else if (s.length() > 0) {
                        if (view.getVisibility() != View.VISIBLE) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }

        // 英文大写
        et_license_body.setTransformationMethod(new Tools.AllCapTransformationMethod());
        // Only the display is upper-cased; the stored text stays as typed, so checkParam and
        // doNext call toUpperCase themselves.
        et_frame_code.setTransformationMethod(new Tools.AllCapTransformationMethod());
        et_engine_code.setTransformationMethod(new Tools.AllCapTransformationMethod());
        et_card_code.setTransformationMethod(new Tools.AllCapTransformationMethod());

        // 快速获取手机号
        if (UserData.isEnable()) {
            // Prefills the phone; injectData may overwrite it later with the record's own
            // telephone.
            et_tel.setText(UserData.getInstance().tel);
        }

        // An existing record is shown at once, then refreshed from the server using its license.
        if (insurance != null) {
            // 注入数据
            injectData(insurance);

            // 获取车辆信息
            gainNetData();
        } else {
            insurance = new Insurance();

            // 初始化选择的城市
            insurance.carCity = CityData.getInstance().currentCity.area;
            String carLicense = CityData.getInstance().currentCity.license;
            if (carLicense != null && carLicense.length() > 0) {
                tv_license_head.setText(carLicense);
            }

            // 初始化显示的城市（先默认第一个城区）
            List<City> childCities = CityDao.getInstance().getChildCity(CityData.getInstance().currentCity.id);
            if (childCities != null && childCities.size() > 0) {
                insurance.carCity = childCities.get(0).area;
                tv_city.setText(String.format("%s  %s", CityData.getInstance().currentCity.name, childCities.get(0).name));
            } else {
                insurance.carCity = null;
                tv_city.setText("");
            }
        }

        // 动态监听车型变化
        et_license_body.addTextChangedListener(this);
        et_frame_code.addTextChangedListener(this);
        et_engine_code.addTextChangedListener(this);
        et_name.addTextChangedListener(this);

        // 选择项监听事件
        tv_city.setOnClickListener(this);
        tv_date.setOnClickListener(this);
        tv_card_type.setOnClickListener(this);
        tv_car_energy.setOnClickListener(this);

        tv_license_head.setOnClickListener(this);
        tv_sex.setOnClickListener(this);

    }

    /**
     * Chooses city and county lookups by code length: 15 characters means the first 10 are the
     * city and the whole code is the county; 5 means the code is the city alone; any other length
     * parses the first five characters as a number, treating a value below 5 as the city prefix
     * plus county and anything else as the city.
     */
    private void injectData(Insurance insurance) {
        City city = null, county = null;

        // 投保城市
        if (insurance.carCity != null && insurance.carCity.length() > 0) {

            if (insurance.carCity.length() == 15) {
                city = CityDao.getInstance().getCity(insurance.carCity.substring(0, 10));
                county = CityDao.getInstance().getCity(insurance.carCity);

            } else if (insurance.carCity.length() == 5) {
                city = CityDao.getInstance().getCity(insurance.carCity);

            } else {
                String province = insurance.carCity.substring(0, 5);
                if (Integer.parseInt(province) < 5) {
                    city = CityDao.getInstance().getCity(province);
                    county = CityDao.getInstance().getCity(insurance.carCity);

                } else {
                    city = CityDao.getInstance().getCity(insurance.carCity);
                }
            }

            if (county == null) {
                // Without a county only the city name shows; otherwise the label uses the same
                // two-space "city  county" form as combine and onActivityResult.
                tv_city.setText(String.format("%s", city.name));
            } else {
                tv_city.setText(String.format("%s  %s", city.name, county.name));
            }
        } else {
            insurance.carCity = null;
            tv_city.setText("");
        }

        // 车牌车架发动机
        if (insurance.license != null && insurance.license.length() > 0) {
            // The first character is the plate head and the rest the body; a 7-character license
            // puts character 0 in the head and 6 characters in the body.
            tv_license_head.setText(insurance.license.substring(0, 1));
            et_license_body.setText(insurance.license.substring(1));

            // Only warns here; checkParam is what refuses a head that differs from the city's
            // prefix.
            if (city != null && !city.license.equals(insurance.license.substring(0, 1))) {
                Tools.showToast("暂不支持异地车投保！");
            }
        }
        if (insurance.frameCode != null && insurance.frameCode.length() > 0) {
            et_frame_code.setText(insurance.frameCode);
        }
        if (insurance.engineCode != null && insurance.engineCode.length() > 0) {
            et_engine_code.setText(insurance.engineCode);
        }

        // 注册日期、车主姓名、联系电话、证件信息
        if (insurance.regDate != null && insurance.regDate.length() > 0) {
            tv_date.setText(insurance.regDate);
        }
        if (insurance.hostName != null && insurance.hostName.length() > 0) {
            et_name.setText(insurance.hostName);
        }
        if (insurance.telephone != null && insurance.telephone.length() > 0) {
            et_tel.setText(insurance.telephone);
        }
        if (insurance.cardType != null && insurance.cardType.length() > 0) {
            // Codes map to labels at code minus one, with 99 sharing slot 8: "99" gives type 8 and
            // shows cardTypeStr[7], and "3" shows cardTypeStr[2].
            int type = Integer.parseInt(insurance.cardType);
            if (type == 99) {
                type = 8;
            }
            tv_card_type.setText(cardTypeStr[type - 1]);
            et_card_code.setText(insurance.cardCode);

            // Codes 1 and 7 take age and sex from the ID number, so the manual sex/age row is
            // hidden; any other code shows the row and the stored values. These codes line up with
            // picker indexes 0 and 6 in buildPicker.
            switch (Integer.parseInt(insurance.cardType)) {
                case 1:
                case 7:
                    view_sex_age.setVisibility(View.GONE);
                    break;

                default: // 证件类型=其他
                    view_sex_age.setVisibility(View.VISIBLE);
                    tv_sex.setText(insurance.hostSex);
                    et_age.setText(String.valueOf(insurance.hostAge));
                    break;
            }
        }

        // 能源类型
        tv_car_energy.setText(energyTypeCode[insurance.fuelType]);

        // 核载人数
        if (insurance.passengers > 0) {
            tv_count.setText(String.format(Locale.CHINA, "%d人", insurance.passengers));
        }
    }

    // 获取网络数据
    private void gainNetData() {
        if (UserData.isEnable()) {
            view_content.setVisibility(View.GONE);
            view_progress.setVisibility(View.VISIBLE);

            InsCarHttpIn in = new InsCarHttpIn();
            in.addData("userId", UserData.getInstance().id, true);
            in.addData("carNumber", insurance.license, true);
            in.setActionListener(new HttpIn.ActionListener<InsCarHttpOut>() {
                @Override
                public void onSuccess(InsCarHttpOut result) {
                    if (result.insurance != null) {
                        insurance = result.insurance;

                        injectData(result.insurance);
                    }

                    view_progress.setVisibility(View.GONE);
                    view_content.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(String errInfo) {
                    view_progress.setVisibility(View.GONE);
                    view_content.setVisibility(View.VISIBLE);
                }
            });

            HttpClient.post(in);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Changing a watched field means the chosen model may no longer fit, so carType and
        // modelNo are cleared once a model exists. The arguments are ignored, which lets city and
        // date changes call this with nulls.
        if (insurance.modelNo != null && isCarTypeWatching) { // 有车型，并且已开启车型监听
            insurance.carType = "";
            insurance.modelNo = null;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving the form as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAR_TYPE:
                    // The returned passenger text is shown as-is; doNext later reads its first
                    // character as the count.
                    tv_count.setText(data.getStringExtra("MODEL_PASSENGERS"));
                    insurance.modelNo = data.getStringExtra("MODEL_NO");
                    isCarTypeWatching = true;
                    break;

                case REQUEST_CODE_CITY:
                    City city = (City) data.getSerializableExtra("CITY");
                    // Acts only when a different area is picked; the parent found through pid
                    // gives the "city  county" label.
                    if (city != null && (insurance.carCity == null || !insurance.carCity.equals(city.area))) {
                        City parent = CityDao.getInstance().getCity(city.pid);
                        tv_city.setText(String.format("%s  %s", parent.name, city.name));

                        // 获取车牌缩写
                        if (city.license != null && city.license.length() > 0) {
                            tv_license_head.setText(city.license);
                        }

                        // 储存选择结果
                        insurance.carCity = city.area;
                        // Forces the model invalidation, because a city change fires no text
                        // watcher.
                        onTextChanged(null, 0, 0, 0); // 城市修改时触发变化判断
                    }
                    break;

            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.insurance_car_city:
                Intent intent = new Intent(this, CityPicker.class);
                intent.putExtra("COUNTY_RETURN", true); // 精确到区县
                startActivityForResult(intent, REQUEST_CODE_CITY);
                break;

            // The head cannot be edited here; it changes only through the city picker.
            case R.id.insurance_car_license_head:
                Tools.showToast("暂不支持异地车投保！");
                break;

            case R.id.insurance_car_license_body_clear:
            case R.id.insurance_host_name_clear:
            case R.id.insurance_frame_code_clear:
            case R.id.insurance_engine_code_clear:
            case R.id.insurance_telephone_clear:
            case R.id.insurance_card_code_clear:
            case R.id.insurance_host_age_clear:
                // Setting an empty string fires the clear-button watcher from combine, which hides
                // the button again.
                EditText editText = (EditText) ((FrameLayout) view.getParent()).getChildAt(1);
                editText.setText("");
                break;

            case R.id.fq_frame_code:
                popDialog(R.drawable.ic_card_frame_code); // 车架
                break;
            case R.id.fq_engine_code:
                popDialog(R.drawable.ic_card_engine_code); // 发动机
                break;

            case R.id.fq_register_date:
                popDialog(R.drawable.ic_card_register_date); // 注册日期
                break;

            case R.id.insurance_register_date:
                iosDatePicker();
                break;

            case R.id.insurance_card_type:
                buildPicker(tv_card_type, R.array.card_type, "选择证件类型"); // 证件类型
                break;

            case R.id.insurance_host_sex:
                buildPicker(tv_sex, R.array.host_sex, "选择性别"); // 车主性别
                break;

            case R.id.insurance_car_energy:
                buildPicker(tv_car_energy, R.array.energy_type, "选择能源类型"); // 能源类型
                break;

            case R.id.insurance_passenger_count:
                buildPicker(tv_count, R.array.passenger_count, "选择核载人数"); // 核载人数
                break;

            case R.id.insurance_test_data:
                inputTestData(); // 输入测试数据
                break;

            case R.id.insurance_next:
                // Without a login the form is kept and the login screen opens, so returning here
                // keeps the entered data.
                if (UserData.isEnable()) {
                    doNext(); // 下一步
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    Tools.showToast("请先登录");
                }
                break;

            case R.id.title_bar_return:
                finish();
                break;

            default:
                break;
        }
    }

    // 日期选择器
    private void androidDatePicker() {
        // Seeds the dialog with the stored date; if parsing fails the calendar stays at now.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        if (insurance.regDate != null) {
            try {
                calendar.setTime(sdf.parse(insurance.regDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            // 注册日期，不能晚于当前日期
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are 0-based, so month 0 is written as "01" before comparing
                // with the stored string.
                String date = String.format(Locale.CHINA, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);

                if (insurance.regDate == null || !insurance.regDate.equals(date)) { // 时间有变
                    tv_date.setText(date);
                    insurance.regDate = date;
                    onTextChanged(null, 0, 0, 0); // 注册日期修改时触发变化判断
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Future dates cannot be chosen in this dialog.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis()); // 不能选择未来时间
        dialog.show();
    }

    // 日期选择器
    private void iosDatePicker() {
        // Hides the soft keyboard so it does not cover the wheel picker.
        closeInputMethodPane();
        TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        pvTime.setTitle("注册日期");

        Calendar calendar = Calendar.getInstance();
        // The year wheel spans the current year minus 20 up to the current year.
        pvTime.setRange(calendar.get(Calendar.YEAR) - 20, calendar.get(Calendar.YEAR)); // 可选近20年
        if (insurance.regDate != null && insurance.regDate.length() != 0) {
            try {
                pvTime.setTime(sdf.parse(insurance.regDate));
            } catch (ParseException e) {
                pvTime.setTime(new Date());
            }
        } else {
            pvTime.setTime(new Date());
        }
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // The range still allows later days of the current year, so a future pick is
                // refused here and the previous date is kept.
                if (date.getTime() > System.currentTimeMillis()) {
                    Tools.showToast("无效时间，请重新选择");
                    return;
                }
                String dateStr = sdf.format(date);
                // Picking the same date again changes nothing, so a chosen model is not cleared.
                if (insurance.regDate == null || !insurance.regDate.equals(dateStr)) { // 时间有变
                    tv_date.setText(dateStr);
                    insurance.regDate = dateStr;
                    onTextChanged(null, 0, 0, 0); // 注册日期修改时触发变化判断
                }
            }
        });
        pvTime.show();
    }

    // 弹出帮助图示
    private void popDialog(int res) {
        Dialog dialog = new CardDialog(this, res);
        dialog.show();
    }

    // 检查跳转参数
    private boolean checkParam() {
        // Returns false at the first failed check after a toast. It writes license, hostName,
        // frameCode and engineCode into insurance as it goes, so those fields change even when a
        // later check fails.
        if (insurance.carCity == null || insurance.carCity.length() == 0) {
            Tools.showToast("请选择投保城市");
            return false;
        }
        // The license is head plus the upper-cased body; a 1-character head and a 4-character body
        // give 5 characters, which is refused.
        insurance.license = tv_license_head.getText() + et_license_body.getText().toString().toUpperCase();
        if (insurance.license.length() < 6) {
            Tools.showToast("请正确输入车牌号");
            return false;
        }
        insurance.hostName = et_name.getText().toString();
        if (insurance.hostName.length() == 0) {
            et_name.requestFocus();
            Tools.showToast("请输入车主姓名");
            return false;
        }
        insurance.frameCode = et_frame_code.getText().toString().toUpperCase();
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
        if (insurance.regDate == null || insurance.regDate.length() == 0) {
            Tools.showToast("请选择注册日期");
            return false;
        }

        // 判断是否异地车投保（车牌头是否在当前城市）
        City city = CityDao.getInstance().getCity(insurance.carCity);
        if (!city.license.equals(tv_license_head.getText().toString())) {
            Tools.showToast("暂不支持异地车投保");
            return false;
        }

        return true;
    }

    // 处理下一步事务
    private void doNext() {
        // 检查参数
        if (insurance.carCity == null || insurance.carCity.length() == 0) {
            Tools.showToast("请选择投保城市");
            return;
        }
        insurance.license = tv_license_head.getText() + et_license_body.getText().toString().toUpperCase();
        if (insurance.license.length() < 6) {
            Tools.showToast("请正确输入车牌号");
            return;
        }
        insurance.hostName = et_name.getText().toString();
        if (insurance.hostName.length() == 0) {
            et_name.requestFocus();
            Tools.showToast("请输入车主姓名");
            return;
        }
        insurance.frameCode = et_frame_code.getText().toString().toUpperCase();
        if (insurance.frameCode.length() != 17) {
            et_frame_code.requestFocus();
            Tools.showToast("请输入完整17位车架号");
            return;
        }
        insurance.engineCode = et_engine_code.getText().toString().toUpperCase();
        if (insurance.engineCode.length() < 6) {
            et_engine_code.requestFocus();
            Tools.showToast("请输入完整发动机号");
            return;
        }
        if (insurance.regDate == null || insurance.regDate.length() == 0) {
            Tools.showToast("请选择注册日期");
            return;
        }
        insurance.telephone = et_tel.getText().toString();
        if (!Tools.checkTel(insurance.telephone)) {
            Tools.showToast("请正确填写手机号");
            return;
        }
        // The label is turned into its code; a label that matches nothing falls back to the first
        // code, as getCardTypeCode shows.
        insurance.cardType = getCardTypeCode(tv_card_type.getText().toString()).toUpperCase();
        Tools.showLog(insurance.cardType);
        insurance.cardCode = et_card_code.getText().toString();
        if (insurance.cardCode.length() < 6) {
            Tools.showToast("请正确填写证件号码");
            return;
        }
        insurance.fuelType = getEnergyType(tv_car_energy.getText().toString());
        // Reads only the first character as the count: "5人" gives 5.
        insurance.passengers = Integer.parseInt(tv_count.getText().toString().substring(0, 1));

        // 和证件类型有关的数据
        switch (Integer.parseInt(insurance.cardType)) {
            case 1:
            case 7: // 身份证性别和年龄判断
                if (!IdcardUtils.validateIdCard18(insurance.cardCode)) {
                    et_card_code.requestFocus();
                    Tools.showToast("请正确填写18位身份证号");
                    return;
                }
                insurance.hostAge = IdcardUtils.getAgeByIdCard(insurance.cardCode);
                insurance.hostSex = IdcardUtils.getGenderByIdCard(insurance.cardCode);
                break;

            default: // 非身份证类型需要手动输入
                String age = et_age.getText().toString();
                if (age.length() == 0) {
                    Tools.showToast("请正确填写年龄");
                    return;
                } else {
                    insurance.hostAge = Integer.parseInt(age);
                }
                insurance.hostSex = tv_sex.getText().toString();
                break;
        }


        // 跳转至保险信息核实
        Intent intent = new Intent(this, InsuranceInfoActivity.class);
        // The record travels to InsuranceInfoActivity as a Parcelable extra.
        intent.putExtra("INSURANCE", insurance);
        startActivity(intent);
    }

    // 一键输入测试数据
    private void inputTestData() {
        // Suffixes come from the clock so repeated fills differ: millis % 1000 = 7 gives "SMA007".
        et_license_body.setText(String.format(Locale.CHINA, "SMA%03d", System.currentTimeMillis() % 1000));
        et_frame_code.setText(String.format(Locale.CHINA, "LHGGM2631D20%05d", System.currentTimeMillis() % 1000000));
        et_engine_code.setText(String.format(Locale.CHINA, "508%04d", System.currentTimeMillis() % 10000));

        // 车型号
        insurance.carType = "锋范牌HG7154CBAS";
        // Set after the plate text, so the onTextChanged fired by that setText finds no model to
        // clear.
        insurance.modelNo = "FFD1016GZB";
        insurance.regDate = "2016-03-04";

        tv_date.setText("2016-01-22");

        et_name.setText("金刚狼");

        tv_card_type.setText("身份证");
        et_card_code.setText("110101199001010015");

        // A logged-in user keeps the phone number prefilled in combine.
        if (!UserData.isEnable()) {
            et_tel.setText(String.format(Locale.CHINA, "1345045%04d", System.currentTimeMillis() % 10000));
        }
    }

    // 收起键盘
    private void closeInputMethodPane() {
        // Hides the keyboard for the focused view; does nothing when no view has focus.
        InputMethodManager localInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (localInputMethodManager != null) {
            View view = getCurrentFocus();
            if (view != null) {
                localInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    // 弹出选择器（内容来自string-array的资源文件）
    private void buildPicker(final TextView textView, int arrayId, String title) {
        // Preselects the entry equal to the current text, or none (-1) when nothing matches; a
        // pick writes the label back and closes the dialog.
        final String[] strArray = getResources().getStringArray(arrayId);
        int position = -1;

        String defaultValue = textView.getText().toString();
        for (int i = 0; i < strArray.length; i++) {
            if (strArray[i].equals(defaultValue)) {
                position = i;
                break;
            }
        }

        new AlertDialog.Builder(this).setTitle(title)
                .setSingleChoiceItems(strArray,
                        position, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                textView.setText(strArray[which]);

                                // 证件类型若选择了居民身份证(idCard)，则享受身份证验证，否则，出现性别和年龄的手动选择界面
                                if (textView.getId() == R.id.insurance_card_type) {
                                    // Indexes 0 and 6 are the ID types (codes 1 and 7). Switching
                                    // to them from another type hides the sex/age row and empties
                                    // the card number; switching away shows the row. Picks that do
                                    // not change the row's visibility leave everything else as it
                                    // is.
                                    if ((which == 0 || which == 6) && view_sex_age.getVisibility() == View.VISIBLE) { // 身份证
                                        view_sex_age.setVisibility(View.GONE);
                                        et_card_code.setText("");

                                    } else if (!(which == 0 || which == 6) && view_sex_age.getVisibility() == View.GONE) { // 其他证
                                        view_sex_age.setVisibility(View.VISIBLE);
                                    }
                                }
                                dialog.dismiss();
                            }
                        }).show();
    }

    // 获取证件代码
    private static String getCardTypeCode(String cardType) {
        // Linear search; when no label matches, i equals the length and the modulo turns it into
        // 0. With 8 labels a miss gives 8 % 8 = 0, and a match at 3 stays 3.
        int i;
        for (i = 0; i < cardTypeStr.length; i++) {
            if (cardTypeStr[i].equals(cardType)) {
                break;
            }
        }
        i %= cardTypeStr.length;

        return cardTypeCode[i];
    }

    // 能源类型
    private int getEnergyType(String energy) {
        // Returns the matching index, or energyTypeCode.length when no label matches.
        int i;
        for (i = 0; i < energyTypeCode.length; i++) {
            if (energyTypeCode[i].equals(energy)) {
                break;
            }
        }

        return i;
    }
}
