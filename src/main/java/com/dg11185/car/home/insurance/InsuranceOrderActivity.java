/*
 * Shows an order form for a quoted car insurance and submits it: a mail recipient with a
 * province/city/county address, plus the car owner, the policyholder and the insured person.
 * onCreate reads the quote and insurance extras, then builds four InsUser holders, binds the
 * views, prefills and locks the owner fields and fills the form from the holders, in that order.
 * Picking a province or city reloads the next address spinner from CityDao. Submitting runs check,
 * which validates fields in form order and fills the holders, then makeOrder posts the order and
 * opens the next screen. If the server asks for a verification code, a dialog collects it and the
 * order is sent again.
 */
package com.dg11185.car.home.insurance;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.db.bean.City;
import com.dg11185.car.db.bean.InsPrice;
import com.dg11185.car.db.bean.InsUser;
import com.dg11185.car.db.bean.InsVerification;
import com.dg11185.car.db.bean.Insurance;
import com.dg11185.car.db.dao.CityDao;
import com.dg11185.car.db.dao.InsUserDao;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.car.InsOrderHttpIn;
import com.dg11185.car.net.car.InsOrderHttpOut;
import com.dg11185.car.util.IdcardUtils;
import com.dg11185.car.util.Tools;
import com.dg11185.ui.InsVerificationDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保险订单页
 */
public class InsuranceOrderActivity extends BaseSwipeBackActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Submit button; makeOrder disables it while a request is in flight, and each outcome path
     * enables it again.
     */
    private Button btn_order;
    /**
     * The three card-type spinners use cardTypes, the three sex spinners use userSexes, and the
     * three address spinners use the City lists.
     */
    private Spinner sp_policyholder_type, sp_insured_type, sp_owner_type, sp_province, sp_city, sp_county, sp_policyholder_sex, sp_insured_sex, sp_owner_sex;
    /**
     * The owner name, ID, phone and age inputs are disabled in combine, so the owner's identity
     * always comes from the insurance extra.
     */
    private EditText et_owner_id, et_policyholder_name, et_policyholder_id, et_policyholder_age, et_policyholder_email, et_policyholder_post,
            et_insured_name, et_insured_id, et_insured_age, et_insured_post, et_owner_address, et_owner_age, et_owner_email, et_owner_post;
    private EditText et_addressee_name, et_addressee_tel, et_addressee_address, et_policyholder_tel, et_policyholder_address, et_insured_tel,
            et_insured_address, et_owner_name, et_owner_tel;
    /**
     * Rows for sex and age that onItemSelected shows or hides by card type; the post-code rows in
     * initUI are shown only for one insurer code.
     */
    private View v_owner_sex, v_insured_sex, v_policyholder_sex, v_owner_age, v_insured_age, v_policyholder_age;
    /**
     * Whole sections for the owner, insured and policyholder; onCheckedChanged toggles them from
     * the matching checkbox.
     */
    private View v_owner, v_insured, v_policyholder;
    /**
     * When checked, the policyholder or insured is taken as the car owner and the owner's values
     * are copied in, instead of being read from that person's own fields.
     */
    private CheckBox cb_policyholder, cb_insured;

    /**
     * cardTypes and cardTypeIds are read by the same spinner index: cardTypes supplies the label
     * shown, cardTypeIds the value stored in cardType and sent to the server. The two arrays must
     * stay the same length and order.
     */
    private String[] userSexes, cardTypes, cardTypeIds;
    /**
     * Back the three address spinners; onItemSelected replaces cityList and countyList each time a
     * parent level is picked, so both lists follow the current selection.
     */
    private List<City> provinceList, cityList, countyList;
    /**
     * One holder per role, filled by check (or saveCache) and read by makeOrder and buildData.
     */
    private InsUser addressee, policyholder, insured, owner;
    /**
     * Fixed role order built in initData: 0 recipient, 1 policyholder, 2 insured, 3 owner.
     * makeOrder reads the roles by these indexes and passes the array to the confirm screen, so
     * the order must not change.
     */
    private InsUser[] insUsers;
    private Insurance insurance;
    private InsPrice insPrice;
    /**
     * Gate for saveCache; onCreate sets it false, and no other line here sets it.
     */
    private boolean cacheEnable;
    /**
     * Non-null only after the server has asked for a verification code. While set, makeOrder adds
     * checkFlag and checkCode to the request; every failure path that does not retry clears it.
     */
    InsVerification insVerification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The findViewById call right after this expects the layout from getLayoutId to be in
        // place once super.onCreate returns.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.activity_insurance_order);

        // Both extras are required; without either one the screen shows a toast and closes before
        // any view or holder is set up.
        insPrice = getIntent().getParcelableExtra("QUOTED_PRICE");
        insurance = getIntent().getParcelableExtra("INSURANCE");
        if (insPrice == null || insurance == null) {
            Tools.showToast("数据错误");
            // This goes through the overridden finish, so saveCache runs with every field still
            // null. It returns at once because cacheEnable still has its default value of false.
            finish();
            return;
        }

        // The order matters: initData creates the arrays and holders that initUI and combine read,
        // combine prefills the owner holder, and only then does buildData compare the saved
        // policyholder and insured with that owner.
        initData();
        initUI();
        combine();
        buildData();
        // Set after buildData, so the form-filling calls above run before the flag is set.
        cacheEnable = false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ins_order;
    }

    /**
     * Loads the spinner string arrays and creates the four role holders. Each holder gets its role
     * index, which is also its slot in insUsers.
     */
    private void initData() {
        userSexes = getResources().getStringArray(R.array.host_sex);
        cardTypes = getResources().getStringArray(R.array.card_type);
        cardTypeIds = getResources().getStringArray(R.array.card_type_id);

        addressee = new InsUser(0);
        policyholder = new InsUser(1);
        insured = new InsUser(2);
        owner = new InsUser(3);
        insUsers = new InsUser[4];
        insUsers[0] = addressee;
        insUsers[1] = policyholder;
        insUsers[2] = insured;
        insUsers[3] = owner;
    }

    /**
     * Binds the price summary, address spinners, person sections and their inputs. It fills the
     * read-only summary from insurance and insPrice and hides each fee row whose amount is zero.
     */
    private void initUI() {
        btn_order = (Button) findViewById(R.id.insurance_commit_order);
        TextView tv_license = (TextView) findViewById(R.id.car_license);
        TextView tv_city = (TextView) findViewById(R.id.insurance_car_city);
        TextView tv_commerce_price = (TextView) findViewById(R.id.insurance_commerce_price);
        TextView tv_commerce_date = (TextView) findViewById(R.id.insurance_commerce_datetime);
        TextView tv_traffic_price = (TextView) findViewById(R.id.insurance_traffic_price);
        TextView tv_traffic_date = (TextView) findViewById(R.id.insurance_traffic_datetime);
        TextView tv_tax_price = (TextView) findViewById(R.id.insurance_tax_price);
        TextView tv_tax_date = (TextView) findViewById(R.id.insurance_tax_datetime);
        TextView tv_total_price = (TextView) findViewById(R.id.insurance_total_price);
        View v_commerce = findViewById(R.id.insurance_commerce_layout);
        View v_traffic = findViewById(R.id.insurance_traffic_layout);
        View v_tax = findViewById(R.id.insurance_tax_layout);

        tv_license.setText(insurance.license);
        City city;
        // Picks the key used to look up the car's city by the length of carCity. With 15
        // characters the first 10 are used; with 5 the whole string is used. Any other length
        // needs digits in its first five characters: if they parse below 5, those five are the
        // key. For example, "00003" followed by more digits parses to 3, so "00003" is looked up.
        // Otherwise the whole string is the key.
        if (insurance.carCity.length() == 15) {
            city = CityDao.getInstance().getCity(insurance.carCity.substring(0, 10));
        } else if (insurance.carCity.length() == 5) {
            city = CityDao.getInstance().getCity(insurance.carCity);
        } else {
            String province = insurance.carCity.substring(0, 5);
            if (Integer.parseInt(province) < 5) {
                city = CityDao.getInstance().getCity(province);
            } else {
                city = CityDao.getInstance().getCity(insurance.carCity);
            }
        }
        // The lookup result is dereferenced without a null check, so carCity must resolve to a
        // known City.
        tv_city.setText(String.format("%s", city.name));
        // Amounts use Locale.CHINA and two decimals; for example, a commerceFee of 1234.5 displays
        // as ￥1234.50.
        tv_commerce_price.setText(String.format(Locale.CHINA, "￥%.2f", insPrice.commerceFee));
        tv_traffic_price.setText(String.format(Locale.CHINA, "￥%.2f", insPrice.trafficFee));
        tv_tax_price.setText(String.format(Locale.CHINA, "￥%.2f", insPrice.taxFee));
        tv_total_price.setText(String.format(Locale.CHINA, "￥%.2f", insPrice.price));
        // A zero fee hides its row. The tax-date choice below uses the same zero tests to decide
        // which policy's start date applies.
        if (insPrice.commerceFee == 0) {
            v_commerce.setVisibility(View.GONE);
        }
        if (insPrice.trafficFee == 0) {
            v_traffic.setVisibility(View.GONE);
        }
        if (insPrice.taxFee == 0) {
            v_tax.setVisibility(View.GONE);
        }
        // The times are compared numerically below, so they are passed to format as numbers. The
        // pattern gives month, two-digit day and a fixed suffix.
        SimpleDateFormat sdf = new SimpleDateFormat("M月dd日起生效", Locale.CHINA);
        tv_commerce_date.setText(sdf.format(insurance.commerceTime));
        tv_traffic_date.setText(sdf.format(insurance.trafficTime));
        // The tax date follows whichever policy is actually bought. With no commerce fee it uses
        // the traffic start, with no traffic fee it uses the commerce start, and with both it
        // takes the earlier of the two times.
        if (insPrice.commerceFee == 0) {
            tv_tax_date.setText(sdf.format(insurance.trafficTime));
        } else if (insPrice.trafficFee == 0) {
            tv_tax_date.setText(sdf.format(insurance.commerceTime));
        } else {
            tv_tax_date.setText(sdf.format(insurance.trafficTime < insurance.commerceTime ? insurance.trafficTime : insurance.commerceTime));
        }

        sp_province = (Spinner) findViewById(R.id.address_province);
        sp_city = (Spinner) findViewById(R.id.address_city);
        sp_county = (Spinner) findViewById(R.id.address_county);
        sp_policyholder_type = (Spinner) findViewById(R.id.policyholder_card_type);
        sp_insured_type = (Spinner) findViewById(R.id.insured_card_type);
        sp_owner_type = (Spinner) findViewById(R.id.owner_card_type);
        sp_policyholder_sex = (Spinner) findViewById(R.id.policyholder_user_sex);
        sp_insured_sex = (Spinner) findViewById(R.id.insured_user_sex);
        sp_owner_sex = (Spinner) findViewById(R.id.owner_user_sex);
        CheckBox cb_owner = (CheckBox) findViewById(R.id.owner_layout);
        cb_insured = (CheckBox) findViewById(R.id.insured_layout);
        cb_policyholder = (CheckBox) findViewById(R.id.policyholder_layout);
        v_policyholder = findViewById(R.id.layout_insurance_policyholder);
        v_insured = findViewById(R.id.layout_insurance_insured);
        v_owner = findViewById(R.id.layout_insurance_owner);
        v_policyholder_sex = findViewById(R.id.policyholder_user_sex_layout);
        v_insured_sex = findViewById(R.id.insured_user_sex_layout);
        v_owner_sex = findViewById(R.id.owner_user_sex_layout);
        v_policyholder_age = findViewById(R.id.policyholder_user_age_layout);
        v_insured_age = findViewById(R.id.insured_user_age_layout);
        v_owner_age = findViewById(R.id.owner_user_age_layout);
        View v_policyholder_post = findViewById(R.id.policyholder_user_post_layout);
        View v_insured_post = findViewById(R.id.insured_user_post_layout);
        View v_owner_post = findViewById(R.id.owner_user_post_layout);
        // Post-code rows appear only for this insurer code; check and makeOrder test the same code
        // to require and send post codes, so all three places must agree.
        if (insPrice.shortName.equals("PAIC")) {
            v_policyholder_post.setVisibility(View.VISIBLE);
            v_insured_post.setVisibility(View.VISIBLE);
            v_owner_post.setVisibility(View.VISIBLE);
        }

        et_addressee_name = (EditText) findViewById(R.id.addressee_name);
        et_addressee_tel = (EditText) findViewById(R.id.addressee_tel);
        et_addressee_address = (EditText) findViewById(R.id.addressee_address);

        et_policyholder_name = (EditText) findViewById(R.id.policyholder_user_name);
        et_policyholder_id = (EditText) findViewById(R.id.policyholder_card_code);
        et_policyholder_age = (EditText) findViewById(R.id.policyholder_user_age);
        et_policyholder_address = (EditText) findViewById(R.id.policyholder_user_address);
        et_policyholder_tel = (EditText) findViewById(R.id.policyholder_user_tel);
        et_policyholder_email = (EditText) findViewById(R.id.policyholder_user_email);
        et_policyholder_post = (EditText) findViewById(R.id.policyholder_user_post);

        et_insured_name = (EditText) findViewById(R.id.insured_user_name);
        et_insured_id = (EditText) findViewById(R.id.insured_card_code);
        et_insured_age = (EditText) findViewById(R.id.insured_user_age);
        et_insured_address = (EditText) findViewById(R.id.insured_user_address);
        et_insured_tel = (EditText) findViewById(R.id.insured_user_tel);
        et_insured_post = (EditText) findViewById(R.id.insured_user_post);

        et_owner_name = (EditText) findViewById(R.id.owner_user_name);
        et_owner_id = (EditText) findViewById(R.id.owner_card_code);
        et_owner_age = (EditText) findViewById(R.id.owner_user_age);
        et_owner_address = (EditText) findViewById(R.id.owner_user_address);
        et_owner_tel = (EditText) findViewById(R.id.owner_user_tel);
        et_owner_email = (EditText) findViewById(R.id.owner_user_email);
        et_owner_post = (EditText) findViewById(R.id.owner_user_post);

        // The owner checkbox is a local variable; its state is handled only through
        // onCheckedChanged, never read directly.
        cb_policyholder.setOnCheckedChangeListener(this);
        cb_insured.setOnCheckedChangeListener(this);
        cb_owner.setOnCheckedChangeListener(this);
    }

    /**
     * Wires the click listeners, fills the address, card-type and sex spinners, and prefills the
     * owner from the insurance extra. The owner's identity, phone and age fields are then
     * disabled, so the owner holder and the form cannot drift apart on those values.
     */
    private void combine() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        btn_order.setOnClickListener(this);

        provinceList = CityDao.getInstance().getChildCity(1);
        sp_province.setAdapter(new ArrayAdapter<>(this, R.layout.item_insurance_spinner, R.id.item_address_city, provinceList));
        sp_province.setOnItemSelectedListener(this);
        // The city listener is set before the province selection, so the province callback that
        // swaps in the city adapter also leads to a county load.
        sp_city.setOnItemSelectedListener(this);
        // Starts on the saved recipient province, or on index 0 when none is saved or it is not in
        // the list.
        sp_province.setSelection(getPosition(provinceList, addressee.province));

        sp_policyholder_type.setAdapter(new ArrayAdapter<>(this, R.layout.item_insurance_spinner, R.id.item_address_city, cardTypes));
        sp_insured_type.setAdapter(new ArrayAdapter<>(this, R.layout.item_insurance_spinner, R.id.item_address_city, cardTypes));
        sp_owner_type.setAdapter(new ArrayAdapter<>(this, R.layout.item_insurance_spinner, R.id.item_address_city, cardTypes));

        sp_policyholder_sex.setAdapter(new ArrayAdapter<>(this, R.layout.item_insurance_spinner, R.id.item_address_city, userSexes));
        sp_insured_sex.setAdapter(new ArrayAdapter<>(this, R.layout.item_insurance_spinner, R.id.item_address_city, userSexes));
        sp_owner_sex.setAdapter(new ArrayAdapter<>(this, R.layout.item_insurance_spinner, R.id.item_address_city, userSexes));

        sp_policyholder_type.setOnItemSelectedListener(this);
        sp_insured_type.setOnItemSelectedListener(this);
        sp_owner_type.setOnItemSelectedListener(this);

        // These ID fields display their text in capitals; check and saveCache also upper-case the
        // stored value, so the value sent matches what is shown.
        et_policyholder_id.setTransformationMethod(new Tools.AllCapTransformationMethod());
        et_insured_id.setTransformationMethod(new Tools.AllCapTransformationMethod());
        et_owner_id.setTransformationMethod(new Tools.AllCapTransformationMethod());

        et_owner_name.setText(insurance.hostName);
        // Tools maps the insurance card type to a spinner index, which must line up with
        // cardTypeIds so check reads back the same type.
        sp_owner_type.setSelection(Tools.getCardTypePosition(insurance.cardType));
        et_owner_id.setText(insurance.cardCode);
        et_owner_tel.setText(insurance.telephone);
        // Any hostSex other than the exact string compared here selects index 1.
        sp_owner_sex.setSelection(insurance.hostSex.equals("男") ? 0 : 1);
        owner.name = insurance.hostName;
        owner.cardType = insurance.cardType;
        owner.cardCode = insurance.cardCode;
        owner.tel = insurance.telephone;
        owner.sex = insurance.hostSex;
        owner.age = insurance.hostAge;
        et_owner_name.setEnabled(false);
        et_owner_id.setEnabled(false);
        sp_owner_type.setEnabled(false);
        et_owner_tel.setEnabled(false);
        et_owner_age.setEnabled(false);
        sp_owner_sex.setEnabled(false);
    }

    /**
     * Copies the current form into the four holders and writes all of them through InsUserDao
     * without validating anything. It is reached from finish, so it runs on every way out of this
     * screen.
     */
    private void saveCache() {
        if (!cacheEnable) return;

        addressee.name = et_addressee_name.getText().toString().trim();
        addressee.tel = et_addressee_tel.getText().toString().trim();
        addressee.address = et_addressee_address.getText().toString().trim();
        addressee.province = provinceList.get(sp_province.getSelectedItemPosition()).area;
        addressee.city = cityList.get(sp_city.getSelectedItemPosition()).area;
        // With no county level, the county is stored as null. check, by contrast, moves the city
        // and province codes down one level in this case.
        if (countyList.size() == 0) {
            addressee.county = null;
        } else {
            addressee.county = countyList.get(sp_county.getSelectedItemPosition()).area;
        }

        owner.tel = et_owner_tel.getText().toString().trim();
        owner.address = et_owner_address.getText().toString().trim();
        owner.post = et_owner_post.getText().toString().trim();
        owner.email = et_owner_email.getText().toString().trim();

        // Mirrors check: a checked box copies every owner value, including email and post code,
        // into the policyholder.
        if (cb_policyholder.isChecked()) {
            policyholder.name = owner.name;
            policyholder.cardType = owner.cardType;
            policyholder.cardCode = owner.cardCode;
            policyholder.sex = owner.sex;
            policyholder.tel = owner.tel;
            policyholder.age = owner.age;
            policyholder.address = owner.address;
            policyholder.email = owner.email;
            policyholder.post = owner.post;
        } else {
            policyholder.name = et_policyholder_name.getText().toString().trim();
            int spinnerPosition = sp_policyholder_type.getSelectedItemPosition();
            policyholder.cardType = cardTypeIds[spinnerPosition];
            policyholder.cardCode = et_policyholder_id.getText().toString().trim().toUpperCase();
            // Sex and age are filled only when an ID number is present. For card positions 0 and 6
            // they are taken from the number, and only if IdcardUtils.validateCard accepts it. For
            // other types they come from the sex spinner and the age field, which must then hold
            // an integer.
            if (policyholder.cardCode.length() > 0) {
                if (spinnerPosition == 0 || spinnerPosition == 6) {
                    if (IdcardUtils.validateCard(policyholder.cardCode)) {
                        policyholder.sex = IdcardUtils.getGenderByIdCard(policyholder.cardCode);
                        policyholder.age = IdcardUtils.getAgeByIdCard(policyholder.cardCode);
                    }
                } else {
                    spinnerPosition = sp_policyholder_sex.getSelectedItemPosition();
                    policyholder.sex = userSexes[spinnerPosition];
                    String policyholderAge = et_policyholder_age.getText().toString();
                    policyholder.age = Integer.parseInt(policyholderAge);
                }
            }
            policyholder.tel = et_policyholder_tel.getText().toString().trim();
            policyholder.address = et_policyholder_address.getText().toString().trim();
            policyholder.post = et_policyholder_post.getText().toString().trim();
            policyholder.email = et_policyholder_email.getText().toString().trim();
        }

        // The insured copy carries no email, the same as in check, because the insured has no
        // email field.
        if (cb_insured.isChecked()) {
            insured.name = owner.name;
            insured.cardType = owner.cardType;
            insured.cardCode = owner.cardCode;
            insured.age = owner.age;
            insured.address = owner.address;
            insured.sex = owner.sex;
            insured.tel = owner.tel;
            insured.post = owner.post;
        } else {
            insured.name = et_insured_name.getText().toString().trim();
            int spinnerPosition = sp_insured_type.getSelectedItemPosition();
            insured.cardType = cardTypeIds[spinnerPosition];
            insured.cardCode = et_insured_id.getText().toString().trim().toUpperCase();
            if (insured.cardCode.length() > 0) {
                if (spinnerPosition == 0 || spinnerPosition == 6) {
                    if (IdcardUtils.validateCard(insured.cardCode)) {
                        insured.sex = IdcardUtils.getGenderByIdCard(insured.cardCode);
                        insured.age = IdcardUtils.getAgeByIdCard(insured.cardCode);
                    }
                } else {
                    spinnerPosition = sp_insured_sex.getSelectedItemPosition();
                    insured.sex = userSexes[spinnerPosition];
                    String insuredAge = et_insured_age.getText().toString();
                    insured.age = Integer.parseInt(insuredAge);
                }
            }
            insured.tel = et_insured_tel.getText().toString().trim();
            insured.address = et_insured_address.getText().toString().trim();
            insured.post = et_insured_post.getText().toString().trim();
        }

        // Passes all four holders at once, in their array order, as a new list.
        List<InsUser> list = new ArrayList<>(Arrays.asList(insUsers));
        InsUserDao.getInstance().insertData(list);
    }

    @Override
    public void onClick(View v) {
        // Only the submit button and the back button get this listener in combine; the test-data
        // case runs only if its view is wired elsewhere.
        switch (v.getId()) {
            case R.id.insurance_test_data:
                buildTestData();
                break;
            case R.id.insurance_commit_order:
                check();
                break;
            case R.id.title_bar_return:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        saveCache();
        super.finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The owner checkbox shows its section when checked. The policyholder and insured
        // checkboxes do the reverse and hide their own input section when checked, because those
        // people are then taken from the owner.
        switch (buttonView.getId()) {
            case R.id.owner_layout:
                if (isChecked) {
                    v_owner.setVisibility(View.VISIBLE);
                } else {
                    v_owner.setVisibility(View.GONE);
                }
                break;
            case R.id.policyholder_layout:
                if (isChecked) {
                    v_policyholder.setVisibility(View.GONE);
                } else {
                    v_policyholder.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.insured_layout:
                if (isChecked) {
                    v_insured.setVisibility(View.GONE);
                } else {
                    v_insured.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Fills the recipient and owner fields from the insurance extra plus a fixed literal address
     * and email. It then checks both "same as owner" boxes, so the policyholder and insured also
     * copy the owner on submit.
     */
    private void buildTestData() {
        InsUser defaultInfo = new InsUser();

        defaultInfo.name = insurance.hostName;
        defaultInfo.tel = insurance.telephone;
        defaultInfo.sex = insurance.hostSex;
        defaultInfo.cardType = insurance.cardType;
        defaultInfo.cardCode = insurance.cardCode;
        defaultInfo.age = insurance.hostAge;
        defaultInfo.address = "测试路1号";
        defaultInfo.email = "tester@mail.example";

        et_addressee_name.setText(defaultInfo.name);
        et_addressee_address.setText(defaultInfo.address);
        et_addressee_tel.setText(defaultInfo.tel);

        //车主信息
        et_owner_name.setText(defaultInfo.name);
        // Always selects card position 0, one of the two types whose sex and age come from the ID
        // number.
        sp_owner_type.setSelection(0);
        et_owner_id.setText(defaultInfo.cardCode);
        et_owner_tel.setText(defaultInfo.tel);
        et_owner_age.setText(String.valueOf(defaultInfo.age));
        et_owner_email.setText(defaultInfo.email);

        //勾选投被保人同车主
        cb_policyholder.setChecked(true);
        cb_insured.setChecked(true);
    }

    /**
     * Returns the index of the first City whose area code equals areaNum, or 0 when areaNum is
     * null, empty or not found. For example, with areas ["A","B","C"] and "B", it returns 1.
     */
    private int getPosition(List<City> cityList, String areaNum) {
        if (areaNum == null || areaNum.length() == 0) return 0;

        for (int i = 0; i < cityList.size(); i++) {
            if (cityList.get(i).area.equals(areaNum)) return i;
        }
        return 0;
    }

    /**
     * 用保存的数据填充界面
     */
    private void buildData() {
        et_addressee_name.setText(addressee.name);
        et_addressee_address.setText(addressee.address);
        et_addressee_tel.setText(addressee.tel);

        // The owner name and ID were set in combine, so only the fields still editable, plus the
        // age, are filled here.
        et_owner_address.setText(owner.address);
        et_owner_email.setText(owner.email);
        et_owner_age.setText(String.valueOf(owner.age));
        et_owner_post.setText(owner.post);
        // The policyholder counts as the owner when nothing usable is saved or the saved name and
        // ID both match the owner's. Only otherwise are the saved values loaded into the
        // policyholder's own fields.
        if (policyholder.name == null || policyholder.cardCode == null
                || (policyholder.name.equals(owner.name) && policyholder.cardCode.equals(owner.cardCode))) {
            // setChecked fires onCheckedChanged only on an actual state change, which is what
            // hides or shows the section.
            cb_policyholder.setChecked(true);
        } else {
            cb_policyholder.setChecked(false);
            et_policyholder_name.setText(policyholder.name);
            et_policyholder_id.setText(policyholder.cardCode);
            et_policyholder_tel.setText(policyholder.tel);
            et_policyholder_address.setText(policyholder.address);
            et_policyholder_email.setText(policyholder.email);
            et_policyholder_age.setText(String.valueOf(policyholder.age));
            et_policyholder_post.setText(policyholder.post);
        }

        // Same rule as for the policyholder, compared against the owner values prefilled in
        // combine.
        if (insured.name == null || insured.cardCode == null
                || (insured.name.equals(owner.name) && insured.cardCode.equals(owner.cardCode))) {
            cb_insured.setChecked(true);
        } else {
            cb_insured.setChecked(false);
            et_insured_name.setText(insured.name);
            et_insured_id.setText(insured.cardCode);
            et_insured_tel.setText(insured.tel);
            et_insured_address.setText(insured.address);
            et_insured_age.setText(String.valueOf(insured.age));
            et_insured_post.setText(insured.post);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == sp_province) {
            City province = provinceList.get(position);
            cityList = CityDao.getInstance().getChildCity(province.id);
            if (cityList.size() > 0) {
                sp_city.setAdapter(new ArrayAdapter<>(this, R.layout.item_insurance_spinner, R.id.item_address_city, cityList));
                sp_city.setSelection(getPosition(cityList, addressee.city));
            } else {
                sp_city.setAdapter(new ArrayAdapter<>(this, R.layout.item_insurance_spinner, R.id.item_address_city, cityList));
                // With no cities under this province there will be no city callback to refresh
                // counties, so the old counties are cleared and an empty county adapter is set
                // here. This needs countyList to be non-null already.
                countyList.clear();
                sp_county.setAdapter(new ArrayAdapter<>(this, R.layout.item_insurance_spinner, R.id.item_address_city, countyList));
            }
        } else if (parent == sp_city) {
            City city = cityList.get(position);
            countyList = CityDao.getInstance().getChildCity(city.id);
            if (countyList.size() > 0) {
                sp_county.setAdapter(new ArrayAdapter<>(this, R.layout.item_insurance_spinner, R.id.item_address_city, countyList));
                // Preselects the saved county, or index 0 if it is not in this city.
                sp_county.setSelection(getPosition(countyList, addressee.county));
            } else {
                sp_county.setAdapter(new ArrayAdapter<>(this, R.layout.item_insurance_spinner, R.id.item_address_city, countyList));
            }
        } else if (parent == sp_owner_type) {
            // 这两类证件的性别和年龄由证件号码推算
            if (position == 0 || position == 6) {
                v_owner_sex.setVisibility(View.GONE);
                v_owner_age.setVisibility(View.GONE);
            } else {
                v_owner_sex.setVisibility(View.VISIBLE);
                v_owner_age.setVisibility(View.GONE);
            }
        } else if (parent == sp_policyholder_type) {
            // For card positions 0 and 6, sex and age come from the ID number in check, so their
            // inputs are hidden. Other types show them because check then reads both fields.
            if (position == 0 || position == 6) {
                v_policyholder_sex.setVisibility(View.GONE);
                v_policyholder_age.setVisibility(View.GONE);
            } else {
                v_policyholder_sex.setVisibility(View.VISIBLE);
                v_policyholder_age.setVisibility(View.VISIBLE);
            }
        } else if (parent == sp_insured_type) {
            if (position == 0 || position == 6) {
                v_insured_sex.setVisibility(View.GONE);
                v_insured_age.setVisibility(View.GONE);
            } else {
                v_insured_sex.setVisibility(View.VISIBLE);
                v_insured_age.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * 校验界面填写数据
     */
    private void check() {
        int spinnerPosition;

        addressee.name = et_addressee_name.getText().toString().trim();
        if (addressee.name.length() == 0) {
            Tools.showToast("请输入收件人姓名");
            et_addressee_name.requestFocus();
            return;
        }
        addressee.tel = et_addressee_tel.getText().toString().trim();
        if (!Tools.checkTel(addressee.tel)) {
            Tools.showToast("请正确输入收件人电话");
            et_addressee_tel.requestFocus();
            return;
        }
        addressee.address = et_addressee_address.getText().toString().trim();
        if (addressee.address.length() == 0) {
            Tools.showToast("请输入详细地址");
            et_addressee_address.requestFocus();
            return;
        }
        // When the chosen city has no counties, every level moves down one place. The province
        // code is sent as the city, and the selected city as the county. For example, province P
        // with city C and no counties gives city P and county C.
        addressee.province = provinceList.get(sp_province.getSelectedItemPosition()).area;
        if (countyList.size() == 0) {
            addressee.city = addressee.province;
            addressee.county = cityList.get(sp_city.getSelectedItemPosition()).area;
        } else {
            addressee.city = cityList.get(sp_city.getSelectedItemPosition()).area;
            addressee.county = countyList.get(sp_county.getSelectedItemPosition()).area;
        }

        //车主信息
        owner.name = et_owner_name.getText().toString().trim();
        if (owner.name.length() == 0) {
            Tools.showToast("请输入车主姓名");
            et_owner_name.requestFocus();
            return;
        }
        spinnerPosition = sp_owner_type.getSelectedItemPosition();
        owner.cardType = cardTypeIds[spinnerPosition];
        owner.cardCode = et_owner_id.getText().toString().trim().toUpperCase();
        if (owner.cardCode.length() == 0) {
            Tools.showToast("请输入证件号码");
            et_owner_id.requestFocus();
            return;
        }
        // For card positions 0 and 6 the number must pass the 18-digit ID check, and sex and age
        // are then derived from it. For other types, sex comes from the spinner and age is parsed
        // from the disabled age field, which must contain an integer.
        if (spinnerPosition == 0 || spinnerPosition == 6) {
            boolean isIDCard18 = IdcardUtils.validateIdCard18(owner.cardCode);
            if (!isIDCard18) {
                Tools.showToast("请输入正确18位身份证号码");
                et_owner_id.requestFocus();
                return;
            }
            owner.sex = IdcardUtils.getGenderByIdCard(owner.cardCode);
            owner.age = IdcardUtils.getAgeByIdCard(owner.cardCode);
        } else {
            spinnerPosition = sp_owner_sex.getSelectedItemPosition();
            owner.sex = userSexes[spinnerPosition];
            owner.age = Integer.parseInt(et_owner_age.getText().toString());
        }
        owner.tel = et_owner_tel.getText().toString().trim();
        if (!Tools.checkTel(owner.tel)) {
            Tools.showToast("请正确输入手机号码");
            et_owner_tel.requestFocus();
            return;
        }
        owner.address = et_owner_address.getText().toString().trim();
        // The address must be at least 12 characters after trimming; for example, an address of 11
        // characters is rejected.
        if (owner.address.length() < 12) {
            Tools.showToast("请输入不少于12位详细地址");
            et_owner_address.requestFocus();
            return;
        }
        if (insPrice.shortName.equals("PAIC")) {
            owner.post = et_owner_post.getText().toString().trim();
            // Required only for this insurer code, and it must be exactly 6 characters. For other
            // insurers, owner.post keeps whatever it held before.
            if (owner.post.length() != 6) {
                Tools.showToast("请正确输入车主邮编");
                et_owner_post.requestFocus();
                return;
            }
        }
        owner.email = et_owner_email.getText().toString().trim();
        // Email is optional; it is checked only when something was typed.
        if (owner.email.length() > 0 && !Tools.checkEmail(owner.email)) {
            Tools.showToast("请正确输入邮箱");
            et_owner_email.requestFocus();
            return;
        }

        // A checked box copies every owner value. Otherwise the policyholder fields go through the
        // same checks as the owner's, plus an age check.
        if (cb_policyholder.isChecked()) {
            policyholder.name = owner.name;
            policyholder.cardType = owner.cardType;
            policyholder.cardCode = owner.cardCode;
            policyholder.sex = owner.sex;
            policyholder.tel = owner.tel;
            policyholder.age = owner.age;
            policyholder.address = owner.address;
            policyholder.email = owner.email;
            policyholder.post = owner.post;
        } else {
            //投保人信息
            policyholder.name = et_policyholder_name.getText().toString().trim();
            if (policyholder.name.length() == 0) {
                Tools.showToast("请输入投保人姓名");
                et_policyholder_name.requestFocus();
                return;
            }
            spinnerPosition = sp_policyholder_type.getSelectedItemPosition();
            policyholder.cardType = cardTypeIds[spinnerPosition];
            policyholder.cardCode = et_policyholder_id.getText().toString().trim().toUpperCase();
            if (policyholder.cardCode.length() == 0) {
                Tools.showToast("请输入证件号码");
                et_policyholder_id.requestFocus();
                return;
            }
            if (spinnerPosition == 0 || spinnerPosition == 6) {
                boolean isIDCard18 = IdcardUtils.validateIdCard18(policyholder.cardCode);
                if (!isIDCard18) {
                    Tools.showToast("请输入正确18位身份证号码");
                    et_policyholder_id.requestFocus();
                    return;
                }
                policyholder.sex = IdcardUtils.getGenderByIdCard(policyholder.cardCode);
                policyholder.age = IdcardUtils.getAgeByIdCard(policyholder.cardCode);
            } else {
                spinnerPosition = sp_policyholder_sex.getSelectedItemPosition();
                policyholder.sex = userSexes[spinnerPosition];
                String policyholderAge = et_policyholder_age.getText().toString();
                if (policyholderAge.length() == 0) {
                    Tools.showToast("请输入投保人年龄");
                    et_policyholder_age.requestFocus();
                    return;
                }
                policyholder.age = Integer.parseInt(policyholderAge);
                // The accepted age range is 16 to 70 inclusive, so 15 and 71 are rejected and 16
                // and 70 pass.
                if (policyholder.age < 16 || policyholder.age > 70) {
                    Tools.showToast("投保人年龄无效");
                    et_policyholder_age.requestFocus();
                    return;
                }
            }
            policyholder.tel = et_policyholder_tel.getText().toString().trim();
            if (!Tools.checkTel(policyholder.tel)) {
                Tools.showToast("请正确输入手机号码");
                et_policyholder_tel.requestFocus();
                return;
            }
            policyholder.address = et_policyholder_address.getText().toString().trim();
            if (policyholder.address.length() < 12) {
                Tools.showToast("请输入不少于12位详细地址");
                et_policyholder_address.requestFocus();
                return;
            }
            if (insPrice.shortName.equals("PAIC")) {
                policyholder.post = et_policyholder_post.getText().toString().trim();
                if (policyholder.post.length() != 6) {
                    Tools.showToast("请正确输入投保人邮编");
                    et_policyholder_post.requestFocus();
                    return;
                }
            }
            policyholder.email = et_policyholder_email.getText().toString().trim();
            if (policyholder.email.length() > 0 && !Tools.checkEmail(policyholder.email)) {
                Tools.showToast("请正确输入邮箱");
                et_policyholder_email.requestFocus();
                return;
            }
        }

        //被保人信息
        if (cb_insured.isChecked()) {
            insured.name = owner.name;
            insured.cardType = owner.cardType;
            insured.cardCode = owner.cardCode;
            insured.age = owner.age;
            insured.address = owner.address;
            insured.sex = owner.sex;
            insured.tel = owner.tel;
            insured.post = owner.post;
        } else {
            insured.name = et_insured_name.getText().toString().trim();
            if (insured.name.length() == 0) {
                Tools.showToast("请输入被保人姓名");
                et_insured_name.requestFocus();
                return;
            }
            spinnerPosition = sp_insured_type.getSelectedItemPosition();
            insured.cardType = cardTypeIds[spinnerPosition];
            insured.cardCode = et_insured_id.getText().toString().trim().toUpperCase();
            if (insured.cardCode.length() == 0) {
                Tools.showToast("请输入证件号码");
                et_insured_id.requestFocus();
                return;
            }
            if (spinnerPosition == 0 || spinnerPosition == 6) {
                boolean isIDCard18 = IdcardUtils.validateIdCard18(insured.cardCode);
                if (!isIDCard18) {
                    Tools.showToast("请输入正确18位身份证号码");
                    et_insured_id.requestFocus();
                    return;
                }
                insured.sex = IdcardUtils.getGenderByIdCard(insured.cardCode);
                insured.age = IdcardUtils.getAgeByIdCard(insured.cardCode);
            } else {
                spinnerPosition = sp_insured_sex.getSelectedItemPosition();
                insured.sex = userSexes[spinnerPosition];
                String insuredAge = et_insured_age.getText().toString();
                if (insuredAge.length() == 0) {
                    Tools.showToast("请输入被保人年龄");
                    et_insured_age.requestFocus();
                    return;
                }
                insured.age = Integer.parseInt(insuredAge);
                if (insured.age < 16 || insured.age > 70) {
                    Tools.showToast("被保人年龄无效");
                    et_insured_age.requestFocus();
                    return;
                }
            }
            insured.tel = et_insured_tel.getText().toString().trim();
            if (!Tools.checkTel(insured.tel)) {
                Tools.showToast("请输入手机号码");
                et_insured_tel.requestFocus();
                return;
            }
            insured.address = et_insured_address.getText().toString().trim();
            if (insured.address.length() < 12) {
                Tools.showToast("请输入不少于12位详细地址");
                et_insured_address.requestFocus();
                return;
            }
            if (insPrice.shortName.equals("PAIC")) {
                insured.post = et_insured_post.getText().toString().trim();
                if (insured.post.length() != 6) {
                    Tools.showToast("请正确输入被保人邮编");
                    et_insured_post.requestFocus();
                    return;
                }
            }
        }
        makeOrder();
    }

    /**
     * Builds the order request from the four holders and posts it. On success it opens the next
     * screen. When the server's failure status asks for a verification code, it shows a dialog and
     * calls itself again once a 4-character code is entered. The button stays disabled from here
     * until an outcome path re-enables it.
     */
    private void makeOrder() {
        btn_order.setEnabled(false);
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, "正在生成订单...");

        //车主信息
        InsUser insUser = insUsers[3];
        InsOrderHttpIn in = new InsOrderHttpIn();
        // quotedType 1 selects the immediate-insure endpoint; any other value selects the
        // appointment endpoint. onSuccess makes the same split.
        if (insPrice.quotedType == 1) {
            in.setMethodName("insurance/insure.do");
        } else {
            in.setMethodName("insurance/apptInsure.do");
        }
        in.addData("quoteOrdNo", insPrice.quoteCode, true);
        in.addData("ownerName", insUser.name, true);
        in.addData("ownerIndentType", insUser.cardType, true);
        in.addData("ownerIndentNo", insUser.cardCode, true);
        in.addData("ownerSex", insUser.sex, true);
        //投保人信息
        insUser = insUsers[1];
        in.addData("appName", insUser.name, true);
        in.addData("appSex", insUser.sex, true);
        // Age goes through the same addData call as the string fields.
        in.addData("appAge", insUser.age, true);
        in.addData("appAddr", insUser.address, true);
        in.addData("appIdentType", insUser.cardType, true);
        in.addData("appIdentNo", insUser.cardCode, true);
        in.addData("appTel", insUser.tel, true);
        // Email is sent only when present; an empty or null email leaves the key out.
        if (insUser.email != null && insUser.email.length() > 0) {
            in.addData("appEmail", insUser.email, true);
        }
        if (insPrice.shortName.equals("PAIC")) {
            in.addData("appZipCode", insUser.post, true);
        }
        //被保人信息
        insUser = insUsers[2];
        in.addData("insrntName", insUser.name, true);
        in.addData("insrntSex", insUser.sex, true);
        in.addData("insrntAge", insUser.age, true);
        in.addData("insrntAddr", insUser.address, true);
        in.addData("insrntIdentType", insUser.cardType, true);
        in.addData("insrntIndentNo", insUser.cardCode, true);
        in.addData("insrntTel", insUser.tel, true);
        if (insPrice.shortName.equals("PAIC")) {
            in.addData("insrntZipCode", insUser.post, true);
        }
        //收件人信息
        insUser = insUsers[0];
        in.addData("receiveName", insUser.name, true);
        in.addData("receiveTel", insUser.tel, true);
        in.addData("receiveAddrProvCode", insUser.province, true);
        in.addData("receiveAddrCityCode", insUser.city, true);
        // When the chosen city had no counties, check has already shifted the codes, so this key
        // holds the city code.
        in.addData("receiveAddrDistrictCode", insUser.county, true);
        in.addData("receiveAddr", insUser.address, true);
        // Present only on a retry after the verification dialog, so the first attempt sends no
        // code.
        if (insVerification != null) {
            in.addData("checkFlag", insVerification.checkFlag, true);
            in.addData("checkCode", insVerification.checkCodeStr, true);
        }

        in.setActionListener(new HttpIn.ActionListener<InsOrderHttpOut>() {
            @Override
            public void onSuccess(InsOrderHttpOut result) {
                if (insPrice.quotedType == 1) {//线上quotedType＝1,线下（预定）quotedType＝0
                    Intent intent = new Intent(InsuranceOrderActivity.this, InsuranceConfirmActivity.class);
                    // Passes the holders in their fixed index order, together with the price, the
                    // insurance and the order numbers from the response.
                    intent.putExtra("INS_USER_ARRAY", insUsers);
                    intent.putExtra("QUOTED_PRICE", insPrice);
                    intent.putExtra("INSURANCE", insurance);
                    intent.putExtra("ORDER_NO", result.orderNo);
                    intent.putExtra("POS_PAY_NO", result.postPayNo);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(InsuranceOrderActivity.this, ReservationActivity.class);
                    intent.putExtra("ORDER_NO", result.orderNo);
                    InsuranceOrderActivity.this.startActivity(intent);
                }

                btn_order.setEnabled(true);
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String errInfo) {
                try {
                    progressDialog.dismiss();
                    // errInfo is expected to be a JSON body; text that is not JSON drops into the
                    // catch block and is shown raw.
                    JSONObject response = new JSONObject(errInfo);
                    // With no status key, the status becomes "ERROR" and takes the default branch.
                    String status = response.optString("status", "ERROR");
                    String resMsg = response.optString("message");
                    switch (status) {
                        // The verification data is parsed from this same response. The button
                        // stays disabled while the dialog is open, and dismissing the dialog
                        // decides between a retry and giving up.
                        case "TRANS_INS_CHECK_ERROR":
                            insVerification = new InsVerification();
                            insVerification.parseData(response);
                            Dialog dialog = new InsVerificationDialog(InsuranceOrderActivity.this, insVerification);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Only a code of exactly 4 characters triggers a retry.
                                    // Anything else, including null, clears the verification state
                                    // so the next submit starts without a code.
                                    if (insVerification.checkCodeStr == null || insVerification.checkCodeStr.length() != 4) {
                                        insVerification = null;
                                        btn_order.setEnabled(true);
                                    } else {
                                        // The retry runs the whole request again with a new
                                        // progress dialog; insVerification now adds checkFlag and
                                        // checkCode.
                                        makeOrder();
                                    }
                                }
                            });
                            dialog.show();
                            break;
                        default:
                            // Clearing the verification state here means a later submit does not
                            // resend an old code.
                            insVerification = null;
                            btn_order.setEnabled(true);
                            progressDialog.dismiss();
                            Tools.showToast(resMsg);
                            break;
                    }
                } catch (JSONException e) {
                    insVerification = null;
                    btn_order.setEnabled(true);
                    progressDialog.dismiss();
                    Tools.showToast(errInfo);
                }
            }
        });
        // Sends the request; the listener set above handles both outcomes.
        HttpClient.postSafe(in);
    }

}
