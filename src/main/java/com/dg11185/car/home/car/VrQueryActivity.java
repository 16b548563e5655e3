/*
 * Collects a vehicle's city, plate, frame number and engine number, checks them against rules that
 * depend on the chosen city, and can save the vehicle to the user's garage over HTTP before
 * opening VrResultActivity with the filled Car and finishing. Picking a city through CityPicker
 * returns a City whose unityId is kept in queryConstraint. That digit-encoded value decides which
 * frame and engine rows are shown, their hints and length filters, and the lengths check() later
 * demands. The single Car instance is shared state: onActivityResult sets its area fields, check()
 * sets its license and codes, and query() sends it on.
 */
package com.dg11185.car.home.car;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.UserData;
import com.dg11185.car.data.event.UserChangeEvent;
import com.dg11185.car.db.bean.Car;
import com.dg11185.car.db.bean.City;
import com.dg11185.car.home.user.LoginActivity;
import com.dg11185.car.mall.CityPicker;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.car.CarEditHttpIn;
import com.dg11185.car.net.car.CarEditHttpOut;
import com.dg11185.car.util.Tools;
import com.dg11185.ui.CarProgressDialog;
import com.dg11185.ui.CardDialog;
import com.dg11185.ui.LicensePrefixDialog;

import java.util.Locale;

/**
 * Description: 车辆违章查询
 */
public class VrQueryActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    /**
     * Filled in over the screen's lifetime: area fields come from the city result, and license and
     * codes are set only as check() reaches each step.
     */
    private Car car;
    /**
     * Zero until a city is picked, so both rows count as not required. Read as decimal digits:
     * thousands and above nonzero means a frame number is needed, hundreds gives how many trailing
     * frame characters are wanted (0 means all 17), tens nonzero means an engine number is needed,
     * and units gives its trailing length (0 means the whole number).
     */
    private int queryConstraint;
    private static final int REQUEST_CODE_CITY = 0;

    private TextView tv_license_prefix, tv_city;
    private EditText et_license_suffix, et_frame, et_engine;
    private CheckBox cb_car_add;
    private LicensePrefixDialog licensePrefixDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.activity_car_vr_query);
        initData();
        initView();
        bindData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_car_vr_query;
    }

    private void initData() {
        car = new Car();
    }

    private void initView() {
        tv_city = (TextView) findViewById(R.id.car_city);
        tv_license_prefix = (TextView) findViewById(R.id.car_license_prefix);
        et_license_suffix = (EditText) findViewById(R.id.car_license_suffix);
        et_frame = (EditText) findViewById(R.id.car_frame_code);
        et_engine = (EditText) findViewById(R.id.car_engine_code);
        cb_car_add = (CheckBox) findViewById(R.id.car_add);
    }

    private void bindData() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        findViewById(R.id.car_vr_query).setOnClickListener(this);
        tv_city.setOnClickListener(this);
        tv_license_prefix.setOnClickListener(this);

        // The second argument is the index of the clear/help ImageView among the children of the
        // field's FrameLayout parent, so it must match the layout's child order.
        setTextWatcher(R.id.car_license_suffix, 2);
        setTextWatcher(R.id.car_frame_code, 3);
        setTextWatcher(R.id.car_engine_code, 3);

        licensePrefixDialog = new LicensePrefixDialog(VrQueryActivity.this, tv_license_prefix);
        // Starts checked only when UserData.isEnable() is true; query() opens LoginActivity
        // instead of saving when the box is checked and this flag is false.
        cb_car_add.setChecked(UserData.isEnable());
    }

    private void setTextWatcher(int resId, final int clearViewIndex) {
        final EditText editText = (EditText) findViewById(resId);
        // A transformation method only changes how the text is displayed, so the stored text can
        // still be lower case, which is why check() upper-cases each value.
        editText.setTransformationMethod(new Tools.AllCapTransformationMethod());
        final int resId_ = resId;
        FrameLayout parentView = (FrameLayout) editText.getParent();
        // The icon and watcher are wired only if the parent is not GONE at the moment bindData
        // runs; a row hidden then gets no clear/help behaviour when it is shown later.
        if (parentView.getVisibility() != View.GONE) {
            final ImageView clearView = (ImageView) parentView.getChildAt(clearViewIndex);
            clearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-empty field is cleared. An empty frame or engine field shows an
                    // example card instead, and an empty plate suffix does nothing.
                    if (editText.getText().length() > 0) {
                        editText.setText("");
                    } else if (resId_ != R.id.car_license_suffix) {
                        popDialog(resId_);
                    }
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
                    if (resId_ == R.id.car_license_suffix) {
                        // The visibility checks avoid setting a state the icon already has; the
                        // plate icon is hidden rather than swapped because that field has no help
                        // card.
                        if (s.length() == 0 && clearView.getVisibility() != View.INVISIBLE) {
                            clearView.setVisibility(View.INVISIBLE);
                        } else if (s.length() > 0 && clearView.getVisibility() != View.VISIBLE){
                            clearView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // The icon shows help while the field is empty and clear once it has text,
                        // matching what the click handler does in each state.
                        if (s.length() == 0) {
                            clearView.setImageResource(R.drawable.ic_help);
                        } else {
                            clearView.setImageResource(R.drawable.ic_input_clear);
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows a card picturing where the frame or engine number is found; any other id shows
     * nothing.
     */
    private void popDialog(int resId) {
        Dialog dialog;
        switch (resId) {
            case R.id.car_frame_code:
                dialog = new CardDialog(this, R.drawable.ic_card_frame_code);
                dialog.show();
                break;
            case R.id.car_engine_code:
                dialog = new CardDialog(this, R.drawable.ic_card_engine_code);
                dialog.show();
                break;
            default:
                //Do nothing
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.car_city:
                intent = new Intent(this, CityPicker.class);
                intent.putExtra("PICKER_MODE", CityPicker.MODE_VR_CITY);
                startActivityForResult(intent, REQUEST_CODE_CITY);
                break;
            case R.id.car_license_prefix:
                licensePrefixDialog.show();
                break;
            case R.id.car_vr_query:
                query();
                break;
            default:
                //Do nothing
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the city, constraint and rows unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CITY:
                    City city = data.getParcelableExtra("CITY");
                    if (city != null) {
                        car.areaName = city.name;
                        car.areaNum = city.area;
                        queryConstraint = city.unityId;
                        tv_city.setText(city.name);
                        // The plate prefix is replaced by the city's own prefix, overwriting
                        // anything chosen from the prefix dialog.
                        tv_license_prefix.setText(city.license);
                        // Example: unityId 1610 gives 1610/1000 = 1, so the frame row is shown;
                        // 1610%1000/100 = 6, so six trailing characters are asked for; 1610%100/10
                        // = 1, so the engine row is shown; 1610%10 = 0, so the whole engine number
                        // is asked for.
                        if (queryConstraint / 1000 == 0) {
                            ((ViewGroup) et_frame.getParent()).setVisibility(View.GONE);
                        } else {
                            ((ViewGroup) et_frame.getParent()).setVisibility(View.VISIBLE);
                            int frameLength = queryConstraint % 1000 / 100;
                            if (frameLength > 0) {
                                et_frame.setHint(String.format(Locale.CHINA, "请输入车架号后%d位", frameLength));
                                et_frame.setFilters(new InputFilter[]{new InputFilter.LengthFilter(frameLength)});
                            } else {
                                // Hundreds digit 0 means the full frame number, so the filter caps
                                // input at 17 to match the exact-length test in check().
                                et_frame.setHint("请输入完整17位车架号");
                                et_frame.setFilters(new InputFilter[]{new InputFilter.LengthFilter(17)});
                            }
                        }
                        if (queryConstraint % 100 / 10 == 0) {
                            ((ViewGroup) et_engine.getParent()).setVisibility(View.GONE);
                        } else {
                            ((ViewGroup) et_engine.getParent()).setVisibility(View.VISIBLE);
                            int engineLength = queryConstraint % 10;
                            if (engineLength > 0) {
                                et_engine.setHint(String.format(Locale.CHINA, "请输入发动机号后%d位", engineLength));
                                et_engine.setFilters(new InputFilter[]{new InputFilter.LengthFilter(engineLength)});
                            } else {
                                // The filter allows up to 20 characters, while check() only
                                // requires at least 6 in this case.
                                et_engine.setHint("请输入完整发动机号");
                                et_engine.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                            }
                        }
                        // Focus and the soft keyboard go to the first empty field in the order
                        // plate suffix, frame, engine; if all three have text, nothing gets focus.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (et_license_suffix.getText().toString().length() == 0) {
                            et_license_suffix.requestFocus();
                            imm.showSoftInputFromInputMethod(et_license_suffix.getWindowToken(), 0);
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        } else {
                            if (et_frame.getText().toString().length() == 0) {
                                et_frame.requestFocus();
                                imm.showSoftInputFromInputMethod(et_frame.getWindowToken(), 0);
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            } else {
                                if (et_engine.getText().toString().length() == 0) {
                                    et_engine.requestFocus();
                                    imm.showSoftInputFromInputMethod(et_engine.getWindowToken(), 0);
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            }
                        }
                    }
                    break;
                default:
                    //Do nothing
            }
        }
    }

    private void query() {
        if (check()) {
            // A save request is sent only when the box is checked, the flag is true and the garage
            // has no car with this exact license string.
            if (cb_car_add.isChecked() && UserData.isEnable() && !isCarInGarage(car.license)) {
                CarEditHttpIn in = new CarEditHttpIn();
                in.addData("carNumber", car.license, true);
                in.addData("areaNum", car.areaNum, true);
                in.addData("areaName", car.areaName, true);
                in.addData("userId", UserData.getInstance().id, true);
                // Frame and engine numbers are sent only when non-empty, so a city that needs
                // neither sends just plate, area and user.
                if (car.frameCode != null && car.frameCode.length() > 0) in.addData("frameNo", car.frameCode, true);
                if (car.engineCode != null && car.engineCode.length() > 0) in.addData("engineNo", car.engineCode, true);
                final CarProgressDialog dialog = CarProgressDialog.show(this, null, "添加车辆至车库...");
                in.setActionListener(new HttpIn.ActionListener<CarEditHttpOut>() {
                    @Override
                    public void onSuccess(CarEditHttpOut result) {
                        dialog.dismiss();
                        // The returned car is added to the cached garage and a CAR_ADD event is
                        // dispatched before moving on, so listeners see the new car.
                        UserData.getInstance().garage.add(result.car);
                        UserData.getInstance().dispatch(
                                new UserChangeEvent(UserChangeEvent.CAR_ADD, null));
                        startQueryActivity();
                    }

                    @Override
                    public void onFailure(String errInfo) {
                        dialog.dismiss();
                        startQueryActivity();
                    }
                });
                HttpClient.post(in);
            } else {
                // Checked box but flag false: the user is sent to log in and this screen stays
                // open, so the query does not run.
                if (cb_car_add.isChecked() && !UserData.isEnable()) {
                    startActivity(new Intent(this, LoginActivity.class));
                    Tools.showToast("保存车辆，请先登录");
                } else {
                    startQueryActivity();
                }
            }
        }
    }

    /**
     * Looks up the license in UserData's in-memory garage; a null result means the car is not
     * there.
     */
    private boolean isCarInGarage(String license) {
        Car car = UserData.getInstance().getCar(license);
        return car != null;
    }

    private void startQueryActivity() {
        Intent intent = new Intent(this, VrResultActivity.class);
        intent.putExtra("CAR", car);
        startActivity(intent);
        // Finishing here means going back from the results skips this form.
        finish();
    }

    /**
     * Returns false at the first failing rule, with a toast and focus on the bad field; later
     * fields are not read or checked.
     */
    private boolean check() {
        if (car.areaNum == null || car.areaNum.length() == 0) {
            Tools.showToast(R.string.car_city_hint);
            return false;
        }
        // The license is the prefix view's text plus the upper-cased suffix; Tools.checkLicense
        // decides whether the joined string is valid.
        car.license = tv_license_prefix.getText() + et_license_suffix.getText().toString().toUpperCase();
        if (!Tools.checkLicense(car.license)) {
            et_license_suffix.requestFocus();
            Tools.showToast("请正确输入车牌号");
            return false;
        }
        if (queryConstraint / 1000 > 0) { //需要车架号
            int frameLength = queryConstraint % 1000 / 100;
            if (frameLength == 0) frameLength = 17;
            car.frameCode = et_frame.getText().toString().toUpperCase();
            // The frame number must match the length exactly, for example six characters when the
            // hundreds digit is 6.
            if (car.frameCode.length() != frameLength) {
                Tools.showToast("请正确输入车架号");
                et_frame.requestFocus();
                return false;
            }
        }
        if (queryConstraint % 100 / 10 > 0) { //需要发动机号
            int engineLength = queryConstraint % 10;
            if (engineLength == 0) engineLength = 6;
            car.engineCode = et_engine.getText().toString().toUpperCase();
            // Unlike the frame check, the engine number only needs to reach the minimum; longer
            // input up to the filter's cap passes.
            if (car.engineCode.length() < engineLength) {
                Tools.showToast("请正确输入发动机号");
                et_engine.requestFocus();
                return false;
            }
        }
        return true;
    }
}
