/*
 * Lets the user add a car to the garage, or edit or delete one already there, through a form with
 * city, plate prefix and suffix, frame code, engine code, series and insurance expiry. onCreate
 * picks add or edit mode from the CAR_POSITION extra and the login state. initView then finds the
 * fields, and bindData wires the listeners and, in edit mode, fills the form from the garage car.
 * The city and series pickers return through onActivityResult into the working copy car. save runs
 * check and posts the form, while delete posts a removal. On success both change UserData's garage
 * and dispatch a UserChangeEvent before finishing.
 */
package com.dg11185.car.home.car;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.CityData;
import com.dg11185.car.data.UserData;
import com.dg11185.car.data.event.UserChangeEvent;
import com.dg11185.car.db.bean.Car;
import com.dg11185.car.db.bean.City;
import com.dg11185.car.home.user.LoginActivity;
import com.dg11185.car.mall.CityPicker;
import com.dg11185.car.net.BaseHttpIn;
import com.dg11185.car.net.BaseHttpOut;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.car.CarEditHttpIn;
import com.dg11185.car.net.car.CarEditHttpOut;
import com.dg11185.car.util.Tools;
import com.dg11185.lib.base.view.ProgressDialog;
import com.dg11185.ui.CardDialog;
import com.dg11185.ui.LicensePrefixDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CarEditActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    /**
     * REQUEST_CODE_SERIES starts CarBrandActivity and expects a CAR_SERIES parcelable back in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_SERIES = 0;

    /**
     * Used when check sends a logged-out user to LoginActivity; onActivityResult has no case for
     * it, so coming back from login does not resume the save.
     */
    private static final int REQUEST_CODE_LOGIN = 1;

    /**
     * REQUEST_CODE_CITY starts CityPicker and expects a CITY parcelable back.
     */
    private static final int REQUEST_CODE_CITY = 2;

    /**
     * True when adding: either no valid position was passed or no user is enabled, so a passed
     * position is ignored while logged out.
     */
    private boolean isAddState;

    private TextView tv_city;

    private TextView tv_license_prefix;

    private EditText et_license_suffix;

    private EditText et_frame;

    private EditText et_engine;

    private TextView tv_type;

    private TextView tv_insurance_expiry;

    /**
     * Working copy that the pickers and check write into and that save sends. In add mode it is a
     * fresh Car; in edit mode it is a clone of curCar, so the garage entry is untouched until the
     * server answers.
     */
    private Car car;

    /**
     * The garage entry being edited; it stays null in add mode, so only edit-mode paths read it.
     */
    private Car curCar;

    /**
     * Created at the end of bindData and shown when the plate prefix is tapped.
     */
    private LicensePrefixDialog licensePrefixDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView title = (TextView) findViewById(R.id.title_bar_title);

        Button btn_opera = (Button) findViewById(R.id.car_operate);
        btn_opera.setOnClickListener(this);

        // The default -1 means the extra is absent; a non-negative value indexes UserData's garage
        // list.
        int position = getIntent().getIntExtra("CAR_POSITION", -1);

        isAddState = (position < 0 || !UserData.isEnable());
        car = new Car();

        if(isAddState) {
            title.setText(R.string.activity_car_add);
            btn_opera.setText(R.string.car_add);
        }
        else {
            title.setText(R.string.activity_car_edit);
            btn_opera.setText(R.string.car_alter);

            // Expects position to lie within the garage list; get throws IndexOutOfBoundsException
            // otherwise.
            curCar = UserData.getInstance().garage.get(position);
            car = (Car) curCar.clone();

            // The delete action is made visible only in edit mode, which is why delete can rely on
            // curCar being set.
            TextView action = (TextView) findViewById(R.id.title_bar_action_text);
            action.setVisibility(View.VISIBLE);
            action.setText(R.string.car_delete);
            action.setOnClickListener(this);
        }

        initView();
        bindData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_car_edit;
    }

    private void initView() {
        tv_city = (TextView) findViewById(R.id.car_city);
        tv_license_prefix = (TextView) findViewById(R.id.car_license_prefix);
        et_license_suffix = (EditText) findViewById(R.id.car_license_suffix);
        et_frame = (EditText) findViewById(R.id.car_frame_code);
        et_engine = (EditText) findViewById(R.id.car_engine_code);
        tv_type = (TextView) findViewById(R.id.car_type);
        tv_insurance_expiry = (TextView) findViewById(R.id.car_insurance_expiry);
    }

    private void bindData() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);

        tv_city.setOnClickListener(this);
        tv_license_prefix.setOnClickListener(this);
        tv_type.setOnClickListener(this);
        tv_insurance_expiry.setOnClickListener(this);

        // Each watched field's parent FrameLayout must hold the clear/help icon as its child at
        // index 2.
        setTextWatcher(R.id.car_license_suffix);
        setTextWatcher(R.id.car_frame_code);
        setTextWatcher(R.id.car_engine_code);

        if(isAddState) {
            // A new car starts with the plate prefix of the current city, but areaNum stays empty,
            // so check still requires a city to be picked.
            tv_license_prefix.setText(CityData.getInstance().currentCity.license);
        }
        else {
            tv_city.setText(curCar.areaName);
            // The stored license splits into its first character as prefix and the rest as suffix;
            // for example, a seven-character plate gives a one-character prefix and a
            // six-character suffix.
            tv_license_prefix.setText(curCar.license.substring(0, 1));
            et_license_suffix.setText(curCar.license.substring(1, curCar.license.length()));
            et_frame.setText(curCar.frameCode);
            et_engine.setText(curCar.engineCode);
            if(curCar.series != null) {
                // The brand is prepended only when the series name doesn't already start with it;
                // for example, brand "B" with series "S" shows "B - S", while a series named "BS"
                // shows just "BS".
                if(curCar.series.name==null || curCar.series.brandName==null
                        || curCar.series.name.startsWith(curCar.series.brandName)) {
                    tv_type.setText(curCar.series.name);
                }
                else {
                    tv_type.setText(String.format(Locale.CHINA, "%s - %s", curCar.series.brandName, curCar.series.name));
                }
            }
            tv_insurance_expiry.setText(curCar.insExpiry);
        }

        licensePrefixDialog = new LicensePrefixDialog(this, tv_license_prefix);
    }

    /**
     * Shows an illustration card for the frame or engine code field; any other id shows nothing.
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
        }
    }

    private void setTextWatcher(final int resId) {
        final EditText editText = (EditText) findViewById(resId);
        // Uppercases the display only; check separately uppercases the stored values with
        // toUpperCase.
        editText.setTransformationMethod(new Tools.AllCapTransformationMethod());
        FrameLayout parentView = (FrameLayout) editText.getParent();
        // When the field's container is hidden, no icon listener or watcher is attached, though
        // the caps transformation above still applies.
        if(parentView.getVisibility() == View.GONE) return;
        final ImageView clearView = (ImageView) parentView.getChildAt(2);

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One icon has two roles: it clears a non-empty field, or it opens the help card
                // when the field is empty, except for the plate suffix, which has no card.
                if(editText.getText().length() > 0) {
                    editText.setText("");
                }
                else {
                    if(resId != R.id.car_license_suffix) popDialog(resId);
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
                // For the plate suffix the icon is hidden when the field is empty and shown
                // otherwise, and the visibility checks skip redundant set calls. For the other
                // fields the image swaps between help and clear instead.
                if (resId == R.id.car_license_suffix) {
                    if (s.length() == 0 && clearView.getVisibility() != View.INVISIBLE) {
                        clearView.setVisibility(View.INVISIBLE);
                    }
                    else if (s.length() > 0 && clearView.getVisibility() != View.VISIBLE) {
                        clearView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (s.length() == 0) {
                        clearView.setImageResource(R.drawable.ic_help);
                    }
                    else {
                        clearView.setImageResource(R.drawable.ic_input_clear);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        // Routes taps from the title bar, the picker rows, the save button and the delete action;
        // all are registered in onCreate and bindData.
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.car_city:
                intent = new Intent(this, CityPicker.class);
                startActivityForResult(intent, REQUEST_CODE_CITY);
                break;
            case R.id.car_license_prefix:
                licensePrefixDialog.show();
                break;
            case R.id.car_type:
                intent = new Intent(this, CarBrandActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SERIES);
                break;
            case R.id.car_insurance_expiry:
                datePicker();
                break;
            case R.id.car_operate: //添加车辆 _或_ 确认修改车辆信息
                save();
                break;
            case R.id.title_bar_action_text: //删除车辆
                delete();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves car unchanged, and data is read only after RESULT_OK.
        if(resultCode != RESULT_OK) return;

        switch (requestCode) {
            case REQUEST_CODE_SERIES:
                car.series = data.getParcelableExtra("CAR_SERIES");
                if(car.series != null) {
                    // Here only the first two characters of the brand are compared; for example,
                    // brand "ABC" with series "ABX" shows just "ABX".
                    if(car.series.name==null || car.series.brandName==null
                            || car.series.name.startsWith(car.series.brandName.substring(0, 2))) {
                        tv_type.setText(car.series.name);
                    }
                    else {
                        tv_type.setText(String.format(Locale.CHINA, "%s - %s", car.series.brandName, car.series.name));
                    }
                }
                break;
            case REQUEST_CODE_CITY:
                City city = data.getParcelableExtra("CITY");
                if(city != null) {
                    // Sets both area fields that check and save rely on, and overwrites the plate
                    // prefix with the city's own.
                    car.areaName = city.name;
                    car.areaNum = city.area;
                    tv_city.setText(city.name);
                    tv_license_prefix.setText(city.license);
                }
                break;
        }
    }

    /**
     * Validates in order and stops at the first failure with a toast: city chosen, plate accepted
     * by Tools.checkLicense, frame code empty or exactly 17 characters, engine code empty or at
     * least 6, and finally a logged-in user. As a side effect it writes license, frameCode and
     * engineCode into car, which save then reads.
     */
    private boolean check() {
        if(car.areaNum==null || car.areaNum.length()==0) {
            Tools.showToast(R.string.car_city_hint);
            return false;
        }

        // The prefix text plus the uppercased suffix; for example, prefix "P" and suffix "ab123"
        // give "PAB123".
        car.license = tv_license_prefix.getText() + et_license_suffix.getText().toString().toUpperCase();
        if (!Tools.checkLicense(car.license)) {
            Tools.showToast("请正确输入车牌号");
            return false;
        }

        car.frameCode = et_frame.getText().toString().toUpperCase();
        // Empty passes because the frame code is optional; for example, 16 characters fail and 17
        // pass.
        if(car.frameCode.length() > 0 && car.frameCode.length() != 17) {
            Tools.showToast("请正确输入车架号");
            et_frame.requestFocus();
            return false;
        }
        car.engineCode = et_engine.getText().toString().toUpperCase();
        // Empty passes here too; for example, 5 characters fail and 6 or more pass.
        if(car.engineCode.length() > 0 && car.engineCode.length() < 6) {
            Tools.showToast("请正确输入发动机号");
            et_engine.requestFocus();
            return false;
        }

        // Login is checked last, so field errors are reported before any redirect to
        // LoginActivity.
        if(!UserData.isEnable()) {
            Tools.showToast("请先登录");
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, REQUEST_CODE_LOGIN);
            return false;
        }

        return true;
    }

    private void save() {
        if(!check()) return;
        // Optional fields are added only when non-empty or non-zero, so no empty frameNo,
        // engineNo, brandId, seriesId or insuranceTo is sent.
        CarEditHttpIn in = new CarEditHttpIn();
        in.addData("carNumber", car.license, true);
        in.addData("areaNum", car.areaNum, true);
        in.addData("areaName", car.areaName, true);
        in.addData("userId", UserData.getInstance().id, true);
        if(car.frameCode!=null && car.frameCode.length()>0) {
            in.addData("frameNo", car.frameCode, true);
        }
        if(car.engineCode!=null && car.engineCode.length()>0) {
            in.addData("engineNo", car.engineCode, true);
        }
        if(car.series != null) {
            if(car.series.brandId != 0) {
                in.addData("brandId", car.series.brandId, true);
            }
            if(car.series.id != 0) {
                in.addData("seriesId", car.series.id, true);
            }
        }
        if(car.insExpiry!=null && car.insExpiry.length()>0) {
            in.addData("insuranceTo", car.insExpiry, true);
        }

        final ProgressDialog progress;
        // Only a car with a non-zero id sends ids, and the progress text changes to match.
        if(car.id != 0) {
            in.addData("ids", car.id, true);
            progress = ProgressDialog.show(this, null, "修改车辆信息...");
        }
        else {
            progress = ProgressDialog.show(this, null, "添加车辆至车库...");
        }

        in.setActionListener(new HttpIn.ActionListener<CarEditHttpOut>() {
            @Override
            public void onSuccess(CarEditHttpOut result) {
                progress.dismiss();

                // Branches on isAddState rather than car.id. In edit mode the result is merged
                // into curCar, so the object already held in the garage list is the one updated.
                if(isAddState) {
                    // The server result doesn't carry the series object the user picked, so a
                    // picked series is attached before the car is stored in the garage.
                    if (car.series != null) result.car.series = car.series;
                    UserData.getInstance().garage.add(result.car);
                    UserData.getInstance().syncGarage();

                    // Codes CAR_ADD, CAR_ALTER and CAR_DELETE are sent for add, edit and delete.
                    UserData.getInstance().dispatch(
                            new UserChangeEvent(UserChangeEvent.CAR_ADD, null));

                    // Tells the caller the garage changed before this screen closes.
                    setResult(RESULT_OK);
                    finish();
                }
                else {
                    curCar.setData(result.car);
                    // Set after setData so the series the user picked replaces whatever setData
                    // wrote.
                    curCar.series = car.series;
                    UserData.getInstance().syncGarage();

                    UserData.getInstance().dispatch(
                            new UserChangeEvent(UserChangeEvent.CAR_ALTER, null));

                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(String errInfo) {
                progress.dismiss();
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    /**
     * Identifies the car by user id and plate number rather than car id; on success curCar leaves
     * the in-memory garage and a CAR_DELETE event is dispatched.
     */
    private void delete() {
        final ProgressDialog dialog = ProgressDialog.show(this, null, "正在移除车辆...");
        BaseHttpIn in = new BaseHttpIn();
        in.setMethodName("car/deleteCar.do");
        in.addData("userId", UserData.getInstance().id, true);
        in.addData("carNumber", curCar.license, true);
        in.setActionListener(new HttpIn.ActionListener<BaseHttpOut>() {
            @Override
            public void onSuccess(BaseHttpOut result) {
                dialog.dismiss();
                UserData.getInstance().garage.remove(curCar);
                UserData.getInstance().dispatch(
                        new UserChangeEvent(UserChangeEvent.CAR_DELETE, null));
                finish();
            }

            @Override
            public void onFailure(String errInfo) {
                dialog.dismiss();
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    private void datePicker() {
        // Hides the soft keyboard so it doesn't cover the picker.
        closeInputMethodPane();
        TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        pvTime.setTitle("车险到期日期");
        Calendar calendar = Calendar.getInstance();
        // The selectable range runs from now to the same day one year ahead, and the picker opens
        // on today.
        pvTime.setMinDate(calendar.getTimeInMillis());
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
        pvTime.setMaxDate(calendar.getTimeInMillis());
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Stored as yyyy-MM-dd, the same string that is shown and later sent as
                // insuranceTo.
                car.insExpiry = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
                tv_insurance_expiry.setText(car.insExpiry);
            }
        });
        pvTime.show();
    }

    private void closeInputMethodPane() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (inputMethodManager != null && focus != null) {
            // getCurrentFocus() returns null when no view has focus, and then nothing is hidden.
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
