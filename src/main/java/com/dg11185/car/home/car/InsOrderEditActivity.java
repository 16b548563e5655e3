/*
 * Lets the user add a policy order for one car of the shared garage, or change or delete an
 * existing one, depending on the intent extras. onCreate must run initData before the title,
 * initView and bindData, because those read car, order and isAddMode. Clicks go through onClick.
 * save() first runs check(), which copies the form into order, then posts to the add or update
 * endpoint. delete() posts the order id. The company comes back through onActivityResult. Each
 * request shows a progress dialog, and on success returns RESULT_OK and finishes.
 */
package com.dg11185.car.home.car;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.UserData;
import com.dg11185.car.db.bean.Car;
import com.dg11185.car.db.bean.InsOrderTiny;
import com.dg11185.car.net.BaseHttpIn;
import com.dg11185.car.net.BaseHttpOut;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.util.Tools;
import com.dg11185.lib.base.view.ProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/* 车险保单编辑页 */
public class InsOrderEditActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult for the company picker and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_COMPANY = 0;
    /**
     * 365 days in milliseconds, 31,536,000,000. The 1000L literal keeps the product in long
     * arithmetic, since it is far above the int maximum of about 2.1 billion.
     */
    private static final long YEAR = 1000L * 60 * 60 * 24 * 365;

    private RadioGroup radioGroup;
    private TextView tv_valid_time;
    private TextView tv_company;
    private EditText et_price;
    private View view_clear;
    private Button btn_save;

    private Car car;
    private InsOrderTiny order;

    /**
     * Index 0 is traffic only (scope "F"), 1 is commerce only ("B"), 2 is both ("A"). bindData and
     * the check listener rely on this order.
     */
    private int[] radioButtonIds = {R.id.ins_order_type_traffic, R.id.ins_order_type_commerce, R.id.ins_order_type_all};
    /**
     * Read from the TRAFFIC_EXIST extra, default false. When true, the check listener forces the
     * commerce-only choice.
     */
    private boolean isTrafficExist;
    /**
     * True only when no ORDER_POSITION was passed. It selects the add endpoint, hides the delete
     * action and keeps the default button text.
     */
    private boolean isAddMode;
    /**
     * One format is used to show, parse and send dates. tv_valid_time is only ever set from
     * sdf.format, so parsing it back normally succeeds.
     */
    private SimpleDateFormat sdf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();

        TextView title = (TextView) findViewById(R.id.title_bar_title);
        title.setText(car.license);

        initView();
        bindData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ins_order_edit;
    }

    private void initData() {
        // -1 is the "not given" default for both positions.
        int carPosition = getIntent().getIntExtra("CAR_POSITION", -1);
        int orderPosition = getIntent().getIntExtra("ORDER_POSITION", -1);

        // A car is required; without it the activity cannot build its title or request.
        if (carPosition == -1) {
            throw new RuntimeException("未传入参数CAR_POSITION");
        }

        car = UserData.getInstance().garage.get(carPosition);
        isTrafficExist = getIntent().getBooleanExtra("TRAFFIC_EXIST", false);

        if (orderPosition == -1) {
            order = new InsOrderTiny();
            isAddMode = true;
        } else {
            // In edit mode the form works on the object returned by clone(), not on the list entry
            // itself.
            InsOrderTiny curOrder = car.insOrderList.get(orderPosition);
            order = (InsOrderTiny) curOrder.clone();
        }

        sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    }

    private void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.ins_order_type);
        tv_valid_time = (TextView) findViewById(R.id.ins_order_valid_time);
        tv_company = (TextView) findViewById(R.id.ins_order_company);
        et_price = (EditText) findViewById(R.id.ins_order_price);
        view_clear = findViewById(R.id.ins_order_price_clear);
        btn_save = (Button) findViewById(R.id.ins_order_operate);
    }

    private void bindData() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        btn_save.setOnClickListener(this);
        tv_valid_time.setOnClickListener(this);
        tv_company.setOnClickListener(this);
        view_clear.setOnClickListener(this);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any choice other than commerce is rejected while a traffic order exists. The
                // call to group.check fires this listener again with the commerce id, which passes
                // the test, so it does not loop. The listener is attached before the initial check
                // below, so that initial check also passes through it.
                if (isTrafficExist && checkedId != radioButtonIds[1]) {
                    Tools.showToast("交强险尚未过期，无法重复添加");
                    group.check(radioButtonIds[1]);
                }
            }
        });

        // Edit mode turns the title-bar text into a delete action, handled in onClick, and
        // relabels the save button.
        if (!isAddMode) {
            TextView action = (TextView) findViewById(R.id.title_bar_action_text);
            action.setText(R.string.car_delete);
            action.setVisibility(View.VISIBLE);
            action.setOnClickListener(this);

            btn_save.setText(R.string.car_alter);
        }

        et_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility is only changed when it differs, so the clear button shows exactly
                // when the field has text. This also runs for the setText calls in bindData and
                // the clear click.
                if (s.length() == 0 && view_clear.getVisibility() != View.INVISIBLE) {
                    view_clear.setVisibility(View.INVISIBLE);
                } else if (s.length() > 0 && view_clear.getVisibility() != View.VISIBLE) {
                    view_clear.setVisibility(View.VISIBLE);
                }
            }
        });

        if (!isAddMode) {
            // "F" shows the traffic start date, "B" the commerce start date, and any other scope
            // is treated as both and shows the traffic start, matching how check() writes each
            // scope.
            switch (order.quoteScope) {
                case "F":
                    radioGroup.check(radioButtonIds[0]);
                    tv_valid_time.setText(sdf.format(order.trafficValidTime));
                    break;
                case "B":
                    radioGroup.check(radioButtonIds[1]);
                    tv_valid_time.setText(sdf.format(order.commerceValidTime));
                    break;
                default:
                    radioGroup.check(radioButtonIds[2]);
                    tv_valid_time.setText(sdf.format(order.trafficValidTime));
                    break;
            }

            tv_company.setText(order.compName);
            // A stored price such as 1200.0f is shown as "1200.0", which Float.parseFloat in
            // check() reads back unchanged.
            et_price.setText(String.valueOf(order.totalPrice));
        } else {
            radioGroup.check(radioButtonIds[0]);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ins_order_valid_time:
                iosDatePicker(tv_valid_time);
                break;

            case R.id.ins_order_company:
                Intent intent = new Intent(this, InsCompanyPicker.class);
                // The chosen company arrives in onActivityResult under REQUEST_CODE_COMPANY.
                startActivityForResult(intent, REQUEST_CODE_COMPANY);
                break;

            case R.id.ins_order_price_clear:
                et_price.setText("");
                break;

            case R.id.ins_order_operate:
                save();
                break;

            case R.id.title_bar_return:
                finish();
                break;

            case R.id.title_bar_action_text:
                delete();
                break;
        }
    }

    /**
     * 检查是否存在非法数据
     */
    private boolean check() {
        // Checks run in order: date, company, price, scope. Order fields are written as each check
        // passes, so a later failure can leave totalPrice already updated.
        String date = tv_valid_time.getText().toString();
        if (date.length() == 0) {
            Tools.showToast("请选择保险生效日期");
            return false;
        }

        String compName = tv_company.getText().toString();
        // A compId of 0 counts as no company chosen. It is also what onActivityResult stores when
        // the picker sends no COMPANY_ID.
        if (compName.length() == 0 || order.compId == 0) {
            Tools.showToast("请选择保险公司");
            return false;
        }

        String price = et_price.getText().toString();
        if (price.length() == 0) {
            Tools.showToast("请填入保费金额");
            et_price.requestFocus();
            return false;
        } else {
            // Text that is not a number, for example a lone ".", is rejected with a toast.
            try {
                order.totalPrice = Float.parseFloat(price);
            } catch (NumberFormatException e) {
                Tools.showToast("请填入保费金额");
                et_price.requestFocus();
                return false;
            }
        }

        // Each branch zeroes the times of the scope it does not cover, because save() sends only
        // non-zero times. The start is midnight of the chosen day in the default time zone, and
        // the end is start + YEAR. Over a leap day that lands one calendar day before the same
        // date next year.
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.ins_order_type_traffic:
                order.quoteScope = "F";
                try {
                    order.trafficValidTime = sdf.parse(date).getTime();
                    order.trafficInvalidTime = order.trafficValidTime + YEAR;
                    order.commerceValidTime = 0;
                    order.commerceInvalidTime = 0;
                } catch (ParseException e) {
                    Tools.showToast("日期格式错误");
                    return false;
                }
                break;

            case R.id.ins_order_type_commerce:
                order.quoteScope = "B";
                try {
                    order.trafficValidTime = 0;
                    order.trafficInvalidTime = 0;
                    order.commerceValidTime = sdf.parse(date).getTime();
                    order.commerceInvalidTime = order.commerceValidTime + YEAR;
                } catch (ParseException e) {
                    Tools.showToast("日期格式错误");
                    return false;
                }
                break;

            default:
                // "A" covers both scopes with one shared start and end.
                order.quoteScope = "A";
                try {
                    order.trafficValidTime = sdf.parse(date).getTime();
                    order.trafficInvalidTime = order.trafficValidTime + YEAR;
                    // Commerce reuses the traffic interval so both date pairs sent by save() are
                    // equal.
                    order.commerceValidTime = order.trafficValidTime;
                    order.commerceInvalidTime = order.trafficInvalidTime;
                } catch (ParseException e) {
                    Tools.showToast("日期格式错误");
                    return false;
                }
                break;
        }

        return true;
    }

    private void delete() {
        // The server identifies the order to delete by its id under "insOrdId".
        BaseHttpIn in = new BaseHttpIn();
        in.setMethodName("insurance/deleteMakeupInsOrd.do");
        final ProgressDialog dialog = ProgressDialog.show(this, null, "删除车险保单...");
        in.addData("insOrdId", order.id, true);

        // Both callbacks dismiss the dialog. Only success reports RESULT_OK and closes the screen;
        // a failure shows the server message and keeps the form.
        in.setActionListener(new HttpIn.ActionListener<BaseHttpOut>() {
            @Override
            public void onSuccess(BaseHttpOut result) {
                dialog.dismiss();
                setResult(RESULT_OK);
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

    private void save() {
        // check() must run first: it validates the form and fills order with the price, scope and
        // times read below.
        if (!check()) return;

        BaseHttpIn in = new BaseHttpIn();
        final ProgressDialog dialog;
        if (isAddMode) {
            in.setMethodName("insurance/addMakeupInsOrd.do");
            dialog = ProgressDialog.show(this, null, "添加车险保单...");
        } else {
            in.setMethodName("insurance/updateMakeupInsOrd.do");
            dialog = ProgressDialog.show(this, null, "修改车险保单...");
            // Only the update request carries the order id, here under "ids".
            in.addData("ids", order.id, true);
        }

        in.addData("userId", UserData.getInstance().id, true);
        in.addData("insureCompId", order.compId, true);
        in.addData("quoteScope", order.quoteScope, true);
        in.addData("carNumber", car.license, true);
        in.addData("totalRealPrm", order.totalPrice, true);
        // Time pairs are sent only when set. Example: scope "F" leaves the commerce times at 0, so
        // only trafficBgnTm and trafficEndTm are sent, as yyyy-MM-dd strings.
        if (order.commerceValidTime != 0) {
            in.addData("insrncBgnTm", sdf.format(order.commerceValidTime), true);
            in.addData("insrncEndTm", sdf.format(order.commerceInvalidTime), true);
        }
        if (order.trafficValidTime != 0) {
            in.addData("trafficBgnTm", sdf.format(order.trafficValidTime), true);
            in.addData("trafficEndTm", sdf.format(order.trafficInvalidTime), true);
        }

        in.setActionListener(new HttpIn.ActionListener<BaseHttpOut>() {
            @Override
            public void onSuccess(BaseHttpOut result) {
                dialog.dismiss();
                setResult(RESULT_OK);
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

    /**
     * 日期选择
     */
    private void iosDatePicker(final TextView datePicker) {
        // The keyboard may still be open from the price field, so it is hidden before the picker
        // appears.
        closeInputMethodPane();

        final TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        pvTime.setTitle("保险生效日期");
        // Selectable range is from one year before now up to now. The same Calendar gives the max
        // first and is then moved back a year for the min.
        Calendar calendar = Calendar.getInstance();
        pvTime.setMaxDate(calendar.getTimeInMillis());
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
        pvTime.setMinDate(calendar.getTimeInMillis());

        // The current text is kept so the callback can tell whether the choice changed, and so the
        // picker opens on it. Empty or unparsable text opens on today.
        final String sDate = datePicker.getText().toString();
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
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Future dates are refused here as well as by the picker's maximum, and leave the
                // field unchanged.
                if (date.getTime() > System.currentTimeMillis()) {
                    Tools.showToast("无效日期，请重新选择");
                } else {
                    String dateStr = sdf.format(date);
                    if (!sDate.equals(dateStr)) datePicker.setText(dateStr);
                }
            }
        });
        pvTime.show();
    }

    /**
     * 关闭输入法键盘
     */
    private void closeInputMethodPane() {
        // Both the service and the focused view may be null, and hiding needs a window token from
        // a focused view.
        InputMethodManager localInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (localInputMethodManager != null) {
            View view = getCurrentFocus();
            if (view != null) {
                localInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the current company untouched. Under RESULT_OK the returned
        // intent is read without a null check.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_COMPANY:
                    order.compId = data.getIntExtra("COMPANY_ID", 0);
                    order.compName = data.getStringExtra("COMPANY_NAME");
                    order.compShortName = data.getStringExtra("COMPANY_SHORT_NAME");
                    order.compLogo = data.getStringExtra("COMPANY_LOGO");
                    tv_company.setText(order.compName);
                    break;
            }
        }
    }
}
