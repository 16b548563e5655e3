/*
 * Lets the user pick car insurance covers for an Insurance record received through the intent,
 * then builds a quote request from those choices and opens QuotedPriceActivity. Three tabs apply
 * preset plans (quick and standard) or free editing (DIY). doCheck writes a preset into the shared
 * ctvValues, cbValues and spValues arrays and into the widgets, and any later manual change goes
 * through turnToDiy, which jumps to the DIY tab without overwriting the edits. A 500 ms
 * triggerLock stops the listener callbacks fired by a preset from counting as user edits. doQuote
 * turns the widget state into a JSON array of cover entries plus a readable summary stored on the
 * Insurance; times returned by the quote screen are handed back to the caller on finish.
 */
package com.dg11185.car.home.insurance;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.db.bean.Insurance;
import com.dg11185.car.util.Tools;
import com.gigamole.library.ArcProgressStackView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the listener for clicks, spinner selections and checkbox changes, so one instance
 * receives every widget event; most of them end in turnToDiy.
 */
public class InsuranceInfoActivity extends BaseSwipeBackActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Request code used when opening QuotedPriceActivity; onActivityResult only reads results that
     * carry this code.
     */
    private static final int REQUEST_CODE_CACHE = 0;

    /**
     * The record being edited: received as the "INSURANCE" extra, filled in by doQuote, sent on to
     * the quote screen and possibly returned to the caller by finish.
     */
    private Insurance insurance;

    /**
     * Plan type written to insurance.type. doCheck maps tab 0 to 1, tab 1 to 2 and tab 2 (DIY) to
     * 0, so turnToDiy treats 0 as already being on DIY.
     */
    private int insuranceType;
    /**
     * Spinner labels loaded from resources. doQuote indexes them with each spinner's selected
     * position, so every array must match the adapter given to its spinner; array_driver backs
     * both the driver and the passenger spinners.
     */
    private String[] array_duty;
    private String[] array_driver;
    private String[] array_glass;
    private String[] array_scratch;
    /**
     * Whether the compulsory traffic cover is chosen. It is kept apart from ctvValues, reset to
     * true by every preset, and adds 1 to scopeCode in doQuote.
     */
    private boolean trafficValue;

    private RadioGroup rg_tab_host;
    /**
     * 0 quick; 1 standard; 2 diy
     */
    private RadioButton[] radioButtonArray;

    /**
     * Underline of the selected tab; combine sizes it to one tab's width and doCheck moves it by
     * changing its left margin.
     */
    private View view_tab_bar;

    /**
     * Shown and hidden together with cb_damage whenever the damage cover is toggled.
     */
    private View layout_damage;

    /**
     * Each cover has a CheckedTextView as its on/off toggle, and may also have a CheckBox for the
     * no-deductible option and a Spinner for the amount; those extras are hidden while the toggle
     * is off.
     */
    private CheckedTextView ctv_damage;
    private CheckBox cb_damage;

    private CheckedTextView ctv_traffic;

    private CheckedTextView ctv_duty;
    private Spinner sp_third_duty;
    private CheckBox cb_duty;

    private CheckedTextView ctv_driver;
    private Spinner sp_driver;
    private CheckBox cb_driver;

    private CheckedTextView ctv_passenger;
    private Spinner sp_passenger;
    private CheckBox cb_passenger;

    private CheckedTextView ctv_steal;
    private CheckBox cb_steal;

    private CheckedTextView ctv_glasses_broken;
    private Spinner sp_glass;

    private CheckedTextView ctv_soak;
    private CheckBox cb_soak;

    private CheckedTextView ctv_scratch;
    private Spinner sp_scratch;
    private CheckBox cb_scratch;

    private CheckedTextView ctv_burn;
    private CheckBox cb_burn;

    private CheckedTextView ctv_repair;
    /**
     * The repair cover shows this plain text view rather than a spinner, so it has no selectable
     * amount.
     */
    private TextView tv_repair;

    /**
     * The third-party special cover has no extra widget; its toggle only sets ctvValues[10].
     */
    private CheckedTextView ctv_third_part;

    /**
     * True for 500 ms after lock(). While it is set, turnToDiy ignores listener callbacks, so
     * applying a preset does not count as a manual change.
     */
    private boolean triggerLock;

    /**
     * Set by onActivityResult once the quote screen returns a non-zero time; finish() then returns
     * the record with result code 1.
     */
    private boolean cacheData;  // 是否缓存给前一个 Activity

    /**
     * turnToDiy clears this before selecting the DIY tab, so doCheck(2) keeps the user's current
     * choices; doCheck then sets it back to true, so a later direct tap on the DIY tab loads the
     * DIY preset.
     */
    private boolean updateData; // 是否在切换成DIY时更新数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The record must arrive as a Parcelable extra named "INSURANCE"; without it, a toast is
        // shown and finish is called.
        insurance = getIntent().getParcelableExtra("INSURANCE");
        if (insurance == null) {
            Tools.showToast("数据错误");
            finish();
        }

        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.activity_insurance_info);

        // Order matters: initData allocates radioButtonArray, initUI fills it with views, and
        // combine reads those views and attaches listeners.
        initData();
        initUI();
        combine();
    }

    /**
     * Sets a result only when cacheData is true; otherwise the activity closes without setting
     * one.
     */
    @Override
    public void finish() {
        if (cacheData) {
            Intent intent = new Intent();
            intent.putExtra("INSURANCE", insurance);
            setResult(1, intent);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 for the quote request is read. Each time field is copied only when
        // non-zero, so a zero in the returned record keeps the current value, and any copy marks
        // the record for return on finish.
        if (requestCode == REQUEST_CODE_CACHE && resultCode == 0x01) {
            // 保存商业险和交强险的时间
            Insurance newIns = data.getParcelableExtra("INSURANCE");
            if (newIns != null) {
                if (newIns.commerceTime != 0) {
                    insurance.commerceTime = newIns.commerceTime;
                    cacheData = true;
                }
                if (newIns.trafficTime != 0) {
                    insurance.trafficTime = newIns.trafficTime;
                    cacheData = true;
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ins_info;
    }

    private void initData() {
        radioButtonArray = new RadioButton[3];

        array_duty = getResources().getStringArray(R.array.insurance_third_duty);
        array_driver = getResources().getStringArray(R.array.insurance_driver);
        array_glass = getResources().getStringArray(R.array.insurance_glass);
        array_scratch = getResources().getStringArray(R.array.insurance_scratch);

        // Starts true so that the first doCheck, fired by check(0) in combine, applies its preset.
        updateData = true;

        triggerLock = false;
        // Starts true, matching the traffic toggle that every preset checks.
        trafficValue = true;
    }

    private void initUI() {
        rg_tab_host = (RadioGroup) findViewById(R.id.tab_host);
        view_tab_bar = findViewById(R.id.tab_bar);
        radioButtonArray[0] = (RadioButton) findViewById(R.id.tab_bar1);
        radioButtonArray[1] = (RadioButton) findViewById(R.id.tab_bar2);
        radioButtonArray[2] = (RadioButton) findViewById(R.id.tab_bar3);
        sp_third_duty = (Spinner) findViewById(R.id.insurance_third_duty_spinner);
        sp_driver = (Spinner) findViewById(R.id.insurance_driver_spinner);
        sp_passenger = (Spinner) findViewById(R.id.insurance_passenger_spinner);
        sp_glass = (Spinner) findViewById(R.id.insurance_glasses_broken_spinner);
        sp_scratch = (Spinner) findViewById(R.id.insurance_scratch_spinner);
        tv_repair = ((TextView) findViewById(R.id.insurance_repair_spinner));

        ctv_traffic = (CheckedTextView) findViewById(R.id.insurance_traffic);
        ctv_damage = (CheckedTextView) findViewById(R.id.insurance_damage);
        ctv_duty = (CheckedTextView) findViewById(R.id.insurance_third_duty);
        ctv_driver = (CheckedTextView) findViewById(R.id.insurance_driver);
        ctv_passenger = (CheckedTextView) findViewById(R.id.insurance_passenger);
        ctv_steal = (CheckedTextView) findViewById(R.id.insurance_steal);
        ctv_glasses_broken = (CheckedTextView) findViewById(R.id.insurance_glasses_broken);
        ctv_soak = (CheckedTextView) findViewById(R.id.insurance_soak);
        ctv_scratch = (CheckedTextView) findViewById(R.id.insurance_scratch);
        ctv_burn = (CheckedTextView) findViewById(R.id.insurance_burn);
        ctv_repair = (CheckedTextView) findViewById(R.id.insurance_repair);
        ctv_third_part = (CheckedTextView) findViewById(R.id.insurance_third_party);
        cb_damage = (CheckBox) findViewById(R.id.insurance_damage_addition);
        cb_duty = (CheckBox) findViewById(R.id.insurance_third_duty_addition);
        cb_driver = (CheckBox) findViewById(R.id.insurance_driver_addition);
        cb_passenger = (CheckBox) findViewById(R.id.insurance_passenger_addition);
        cb_steal = (CheckBox) findViewById(R.id.insurance_steal_addition);
        cb_soak = (CheckBox) findViewById(R.id.insurance_soak_addition);
        cb_scratch = (CheckBox) findViewById(R.id.insurance_scratch_addition);
        cb_burn = (CheckBox) findViewById(R.id.insurance_burn_addition);

        layout_damage = findViewById(R.id.insurance_damage_layout);

        // initHelp looks up the parents of the cover toggles, so it must run after the views
        // exist.
        initHelp();
    }

    @SuppressWarnings("ResourceType")
    private void combine() {
        // activity返回
        findViewById(R.id.title_bar_return).setOnClickListener(this);

        // 设置tab的checked状态监听器
        rg_tab_host.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab's radio id maps to its index 0 to 2. The listener fires both for user
                // taps and for check() calls made in code.
                switch (checkedId) {
                    case R.id.tab_bar1:
                        doCheck(0);
                        break;
                    case R.id.tab_bar2:
                        doCheck(1);
                        break;
                    case R.id.tab_bar3:
                        doCheck(2);
                        break;
                }
            }
        });

        // 设置tab分隔线的宽度
        RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) view_tab_bar.getLayoutParams());
        // Example: on a 1080 px wide screen, each of the 3 tabs gets a 360 px underline.
        lp.width = getResources().getDisplayMetrics().widthPixels / radioButtonArray.length;
        view_tab_bar.setLayoutParams(lp);

        // 设置spinner控件
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_insurance_display, android.R.id.text1,
                array_duty);
        spinnerAdapter.setDropDownViewResource(R.layout.item_spinner_insurance_drop);
        // All five adapters share the same display and drop-down row layouts; only the label array
        // differs.
        sp_third_duty.setAdapter(spinnerAdapter);

        ArrayAdapter<String> spinnerAdapter2 = new ArrayAdapter<String>(this, R.layout.item_spinner_insurance_display, android.R.id.text1,
                array_driver);
        spinnerAdapter2.setDropDownViewResource(R.layout.item_spinner_insurance_drop);
        sp_driver.setAdapter(spinnerAdapter2);

        // The passenger spinner reuses the array_driver labels, and doQuote also reads the
        // passenger selection from array_driver.
        ArrayAdapter<String> spinnerAdapter3 = new ArrayAdapter<String>(this, R.layout.item_spinner_insurance_display, android.R.id.text1,
                array_driver);
        spinnerAdapter3.setDropDownViewResource(R.layout.item_spinner_insurance_drop);
        sp_passenger.setAdapter(spinnerAdapter3);

        ArrayAdapter<String> spinnerAdapter4 = new ArrayAdapter<String>(this, R.layout.item_spinner_insurance_display, android.R.id.text1,
                array_glass);
        spinnerAdapter4.setDropDownViewResource(R.layout.item_spinner_insurance_drop);
        sp_glass.setAdapter(spinnerAdapter4);

        ArrayAdapter<String> spinnerAdapter5 = new ArrayAdapter<String>(this, R.layout.item_spinner_insurance_display, android.R.id.text1,
                array_scratch);
        spinnerAdapter5.setDropDownViewResource(R.layout.item_spinner_insurance_drop);
        sp_scratch.setAdapter(spinnerAdapter5);

        // 设置进入报价页监听器
        findViewById(R.id.insurance_quoted_price).setOnClickListener(this);
        // 设置CheckedText监听器
        ctv_traffic.setOnClickListener(this);
        ctv_damage.setOnClickListener(this);
        ctv_duty.setOnClickListener(this);
        ctv_driver.setOnClickListener(this);
        ctv_passenger.setOnClickListener(this);
        ctv_steal.setOnClickListener(this);
        ctv_glasses_broken.setOnClickListener(this);
        ctv_soak.setOnClickListener(this);
        ctv_scratch.setOnClickListener(this);
        ctv_burn.setOnClickListener(this);
        ctv_repair.setOnClickListener(this);
        ctv_third_part.setOnClickListener(this);

        // 设置Spinner的item监听器
        sp_third_duty.setOnItemSelectedListener(this);
        sp_driver.setOnItemSelectedListener(this);
        sp_passenger.setOnItemSelectedListener(this);
        sp_glass.setOnItemSelectedListener(this);
        sp_scratch.setOnItemSelectedListener(this);

        // 设置CheckBox监听器
        cb_damage.setOnCheckedChangeListener(this);
        cb_duty.setOnCheckedChangeListener(this);
        cb_driver.setOnCheckedChangeListener(this);
        cb_passenger.setOnCheckedChangeListener(this);
        cb_steal.setOnCheckedChangeListener(this);
        cb_soak.setOnCheckedChangeListener(this);
        cb_scratch.setOnCheckedChangeListener(this);
        // These listeners are attached before the final check(0), so the first preset's widget
        // updates fire them too; the triggerLock set inside doCheck(0) keeps those calls from
        // switching to DIY.
        cb_burn.setOnCheckedChangeListener(this);

        // init UI
        check(0);
    }

    // 用来存储选择标准和DIY时的数据
    private boolean[] ctvValues;
    /**
     * ctvValues holds 11 toggle flags in the order damage, third duty, driver, passenger, steal,
     * glass, soak, scratch, burn, repair, third party. cbValues holds 9 no-deductible flags in the
     * same order up to burn. Each preset replaces both arrays, while onClick edits ctvValues in
     * place, so doQuote reads the latest toggle state from it.
     */
    private boolean[] cbValues;
    /**
     * Selected positions for the third duty, driver, passenger, glass and scratch spinners, in
     * that order.
     */
    private int[] spValues;

    /**
     * Applies the tab at position 0, 1 or 2: it sets insuranceType, moves the underline and,
     * unless this is a DIY switch requested by turnToDiy, loads that tab's preset into the arrays
     * and widgets.
     */
    private void doCheck(int position) {
        // Example: position 1 gives (1 + 1) % 3 = 2, and position 2 gives 0.
        insuranceType = (position + 1) % 3;

        RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) view_tab_bar.getLayoutParams());
        // Example: with 360 px tabs, position 2 sets a 720 px left margin.
        lp.leftMargin = lp.width * position;
        view_tab_bar.requestLayout();

        //设置界面参数
        if (position != 2 || updateData) {
            // Locks before touching any widget, because each setChecked and setSelection below can
            // fire this activity's listeners, which would otherwise call turnToDiy.
            lock();
            switch (position) {
                case 0:
                    // Quick preset: damage and third duty on, with the third duty spinner at index
                    // 3.
                    ctvValues = new boolean[]{true, true, false, false, false, false, false, false, false, false, false};
                    cbValues = new boolean[]{true, true, true, true, true, true, true, true, false};
                    spValues = new int[]{3, 0, 0, 0, 0};
                    break;
                case 1:
                    // Standard preset: also turns on the driver and passenger covers and moves the
                    // third duty spinner to index 5.
                    ctvValues = new boolean[]{true, true, true, true, false, false, false, false, false, false, false};
                    cbValues = new boolean[]{true, true, true, true, true, true, true, true, true};
                    spValues = new int[]{5, 0, 0, 0, 0};
                    break;
                case 2:
                    // The DIY preset uses the same values as the standard preset.
                    ctvValues = new boolean[]{true, true, true, true, false, false, false, false, false, false, false};
                    cbValues = new boolean[]{true, true, true, true, true, true, true, true, true};
                    spValues = new int[]{5, 0, 0, 0, 0};
                    break;
            }
            trafficValue = true;
            // The traffic toggle is checked by every preset.
            ctv_traffic.setChecked(true);
            ctv_damage.setChecked(ctvValues[0]);
            ctv_duty.setChecked(ctvValues[1]);
            ctv_driver.setChecked(ctvValues[2]);
            ctv_passenger.setChecked(ctvValues[3]);
            ctv_steal.setChecked(ctvValues[4]);
            ctv_glasses_broken.setChecked(ctvValues[5]);
            ctv_soak.setChecked(ctvValues[6]);
            ctv_scratch.setChecked(ctvValues[7]);
            ctv_burn.setChecked(ctvValues[8]);
            ctv_repair.setChecked(ctvValues[9]);
            ctv_third_part.setChecked(ctvValues[10]);
            cb_damage.setChecked(cbValues[0]);
            cb_duty.setChecked(cbValues[1]);
            cb_driver.setChecked(cbValues[2]);
            cb_passenger.setChecked(cbValues[3]);
            cb_steal.setChecked(cbValues[4]);
            // Index 5 of cbValues is not applied because the glass cover has no checkbox.
            cb_soak.setChecked(cbValues[6]);
            cb_scratch.setChecked(cbValues[7]);
            cb_burn.setChecked(cbValues[8]);
            sp_third_duty.setSelection(spValues[0]);
            sp_driver.setSelection(spValues[1]);
            sp_passenger.setSelection(spValues[2]);
            sp_glass.setSelection(spValues[3]);
            sp_scratch.setSelection(spValues[4]);
            // Each visibility block mirrors the matching case in onClick: a cover that is off
            // hides its checkbox and spinner, and damage also hides layout_damage.
            if (ctvValues[0]) {
                layout_damage.setVisibility(View.VISIBLE);
                cb_damage.setVisibility(View.VISIBLE);
            } else {
                layout_damage.setVisibility(View.GONE);
                cb_damage.setVisibility(View.GONE);
            }
            if (ctvValues[1]) {
                cb_duty.setVisibility(View.VISIBLE);
                sp_third_duty.setVisibility(View.VISIBLE);
            } else {
                cb_duty.setVisibility(View.GONE);
                sp_third_duty.setVisibility(View.GONE);
            }
            if (ctvValues[2]) {
                cb_driver.setVisibility(View.VISIBLE);
                sp_driver.setVisibility(View.VISIBLE);
            } else {
                cb_driver.setVisibility(View.GONE);
                sp_driver.setVisibility(View.GONE);
            }
            if (ctvValues[3]) {
                cb_passenger.setVisibility(View.VISIBLE);
                sp_passenger.setVisibility(View.VISIBLE);
            } else {
                cb_passenger.setVisibility(View.GONE);
                sp_passenger.setVisibility(View.GONE);
            }
            if (ctvValues[4]) {
                cb_steal.setVisibility(View.VISIBLE);
            } else {
                cb_steal.setVisibility(View.GONE);
            }
            if (ctvValues[5]) {
                sp_glass.setVisibility(View.VISIBLE);
            } else {
                sp_glass.setVisibility(View.GONE);
            }
            if (ctvValues[6]) {
                cb_soak.setVisibility(View.VISIBLE);
            } else {
                cb_soak.setVisibility(View.GONE);
            }
            if (ctvValues[7]) {
                cb_scratch.setVisibility(View.VISIBLE);
                sp_scratch.setVisibility(View.VISIBLE);
            } else {
                cb_scratch.setVisibility(View.GONE);
                sp_scratch.setVisibility(View.GONE);
            }
            if (ctvValues[8]) {
                cb_burn.setVisibility(View.VISIBLE);
            } else {
                cb_burn.setVisibility(View.GONE);
            }
            if (ctvValues[9]) {
                tv_repair.setVisibility(View.VISIBLE);
            } else {
                tv_repair.setVisibility(View.GONE);
            }
        } else {
            // Re-arms updateData so that a later direct tap on the DIY tab reloads the preset.
            updateData = true;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any checkbox change, from the user or from doCheck, asks to switch to DIY; while a
        // preset is being applied, the lock makes this a no-op.
        turnToDiy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selection callbacks caused by setSelection in doCheck can arrive after that call
        // returns; the timed lock covers them as long as they come within 500 ms.
        turnToDiy();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void check(int position) {
        // Checking the radio button makes the tab listener run doCheck for that position; checking
        // a button that is already checked causes no change and so no callback.
        radioButtonArray[position].setChecked(true);
    }

    private void turnToDiy() {
        // 切换到DIY界面
        if (!triggerLock && insuranceType != 0) {
            updateData = false;
            check(2);
        }
    }

    private void lock() {
        //0.5秒时间内不能再次触发其它条件选配
        triggerLock = true;
        // Each call starts a new Timer that clears the flag after 500 ms; overlapping calls share
        // the one flag, so the first timer to fire unlocks it.
        new Timer("lockTimer", false).schedule(new TimerTask() {
            @Override
            public void run() {
                triggerLock = false;
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        // A toggle row flips its own checked state, stores it in trafficValue or ctvValues, shows
        // or hides that cover's extra widgets and then tries to switch to DIY; the quote and back
        // buttons leave the selection alone.
        if (v instanceof CheckBox) {
            turnToDiy();
        } else {
            switch (v.getId()) {
                case R.id.insurance_traffic:
                    ((CheckedTextView) v).toggle();
                    trafficValue = ((CheckedTextView) v).isChecked();
                    turnToDiy();
                    break;
                case R.id.insurance_damage:
                    ((CheckedTextView) v).toggle();
                    // Writes into the current preset array, so the choice lasts until the next
                    // preset replaces the array.
                    ctvValues[0] = ((CheckedTextView) v).isChecked();
                    if (ctvValues[0]) {
                        cb_damage.setVisibility(View.VISIBLE);
                        layout_damage.setVisibility(View.VISIBLE);
                    } else {
                        cb_damage.setVisibility(View.GONE);
                        layout_damage.setVisibility(View.GONE);
                    }
                    turnToDiy();
                    break;
                case R.id.insurance_third_duty:
                    ((CheckedTextView) v).toggle();
                    ctvValues[1] = ((CheckedTextView) v).isChecked();
                    if (ctvValues[1]) {
                        cb_duty.setVisibility(View.VISIBLE);
                        sp_third_duty.setVisibility(View.VISIBLE);
                    } else {
                        cb_duty.setVisibility(View.GONE);
                        sp_third_duty.setVisibility(View.GONE);
                    }
                    turnToDiy();
                    break;
                case R.id.insurance_driver:
                    ((CheckedTextView) v).toggle();
                    ctvValues[2] = ((CheckedTextView) v).isChecked();
                    if (ctvValues[2]) {
                        cb_driver.setVisibility(View.VISIBLE);
                        sp_driver.setVisibility(View.VISIBLE);
                    } else {
                        cb_driver.setVisibility(View.GONE);
                        sp_driver.setVisibility(View.GONE);
                    }
                    turnToDiy();
                    break;
                case R.id.insurance_passenger:
                    ((CheckedTextView) v).toggle();
                    ctvValues[3] = ((CheckedTextView) v).isChecked();
                    if (ctvValues[3]) {
                        cb_passenger.setVisibility(View.VISIBLE);
                        sp_passenger.setVisibility(View.VISIBLE);
                    } else {
                        cb_passenger.setVisibility(View.GONE);
                        sp_passenger.setVisibility(View.GONE);
                    }
                    turnToDiy();
                    break;
                case R.id.insurance_steal:
                    ((CheckedTextView) v).toggle();
                    ctvValues[4] = ((CheckedTextView) v).isChecked();
                    if (ctvValues[4]) {
                        cb_steal.setVisibility(View.VISIBLE);
                    } else {
                        cb_steal.setVisibility(View.GONE);
                    }
                    turnToDiy();
                    break;
                case R.id.insurance_glasses_broken:
                    ((CheckedTextView) v).toggle();
                    ctvValues[5] = ((CheckedTextView) v).isChecked();
                    if (ctvValues[5]) {
                        sp_glass.setVisibility(View.VISIBLE);
                    } else {
                        sp_glass.setVisibility(View.GONE);
                    }
                    turnToDiy();
                    break;
                case R.id.insurance_soak:
                    ((CheckedTextView) v).toggle();
                    ctvValues[6] = ((CheckedTextView) v).isChecked();
                    if (ctvValues[6]) {
                        cb_soak.setVisibility(View.VISIBLE);
                    } else {
                        cb_soak.setVisibility(View.GONE);
                    }
                    turnToDiy();
                    break;
                case R.id.insurance_scratch:
                    ((CheckedTextView) v).toggle();
                    ctvValues[7] = ((CheckedTextView) v).isChecked();
                    if (ctvValues[7]) {
                        cb_scratch.setVisibility(View.VISIBLE);
                        sp_scratch.setVisibility(View.VISIBLE);
                    } else {
                        cb_scratch.setVisibility(View.GONE);
                        sp_scratch.setVisibility(View.GONE);
                    }
                    turnToDiy();
                    break;
                case R.id.insurance_burn:
                    ((CheckedTextView) v).toggle();
                    ctvValues[8] = ((CheckedTextView) v).isChecked();
                    if (ctvValues[8]) {
                        cb_burn.setVisibility(View.VISIBLE);
                    } else {
                        cb_burn.setVisibility(View.GONE);
                    }
                    turnToDiy();
                    break;
                case R.id.insurance_repair:
                    ((CheckedTextView) v).toggle();
                    ctvValues[9] = ((CheckedTextView) v).isChecked();
                    if (ctvValues[9]) {
                        tv_repair.setVisibility(View.VISIBLE);
                    } else {
                        tv_repair.setVisibility(View.GONE);
                    }
                    turnToDiy();
                    break;
                case R.id.insurance_third_party:
                    ((CheckedTextView) v).toggle();
                    // This toggle has no extra widget to show or hide.
                    ctvValues[10] = ((CheckedTextView) v).isChecked();
                    turnToDiy();
                    break;
                case R.id.insurance_quoted_price:
                    doQuote();
                    break;
                case R.id.title_bar_return:
                    // Goes through the overridden finish so that any cached times are returned to
                    // the caller.
                    finish();
                    break;
            }
        }
    }

    /**
     * Requires a city on the record. It maps the traffic flag and ctvValues to a quote scope, then
     * appends one JSON entry for each chosen cover, plus one for each checked no-deductible box,
     * while building the readable summary.
     */
    private void doQuote() {
        // doing validation
        if (insurance.carCity == null) {
            Tools.showToast("请选择投保城市");
        } else {
            // build params
            StringBuilder planContent = new StringBuilder();

            try {
                // scopeCode adds 1 for traffic cover and 10 if any commercial cover is on. For
                // example, traffic plus damage gives 11, which maps to scope "A".
                int scopeCode = 0; // 0 -> none  1 -> T  10 -> B  11 -> T + B

                if (trafficValue) {
                    scopeCode++;
                    planContent.append("交强险+车船税、");
                }

                // The loop stops at the first true entry, so scopeCode grows by at most 10 however
                // many commercial covers are picked.
                for (boolean b : ctvValues) {
                    if (b) {
                        scopeCode += 10;
                        break;
                    }
                }

                // Only traffic gives scope F and only commercial covers give B. A total of 0 shows
                // a toast and returns before anything is written to the record.
                switch (scopeCode) {
                    case 1:
                        insurance.quoteScope = "F";
                        break;
                    case 10:
                        insurance.quoteScope = "B";
                        break;
                    case 11:
                        insurance.quoteScope = "A";
                        break;
                    default:
                        Tools.showToast("请选择投保险种");
                        return;
                }

                // Records the current tab's plan type, where 0 means DIY.
                insurance.type = insuranceType;

                // jsonIndex grows with each entry, so every put appends, in the order the covers
                // are checked below.
                int jsonIndex = 0;
                JSONArray jsonArray = new JSONArray();
                if (ctvValues[0]) {
                    // Ids come in pairs of base cover and no-deductible extra: 1/2, 3/4, 7/8,
                    // 9/10, 5/6, 15/18, 17/16 and 12/13. Each summary part ends with a separator.
                    jsonArray.put(jsonIndex++, buildJson(1, 0, 0));
                    planContent.append("车损险");
                    if (cb_damage.isChecked()) {
                        jsonArray.put(jsonIndex++, buildJson(2, 0, 0));
                        planContent.append("(不计免赔)");
                    }
                    planContent.append("、");
                }
                if (ctvValues[1]) {
                    // Example: a label of "50万" is sent as the insured amount 500000 through
                    // name2value.
                    String text = array_duty[sp_third_duty.getSelectedItemPosition()];
                    jsonArray.put(jsonIndex++, buildJson(3, name2value(text), 0));
                    planContent.append("三责险(");
                    planContent.append(text);
                    if (cb_duty.isChecked()) {
                        jsonArray.put(jsonIndex++, buildJson(4, 0, 0));
                        planContent.append("、不计免赔");
                    }
                    planContent.append(")、");
                }
                if (ctvValues[2]) {
                    String text = array_driver[sp_driver.getSelectedItemPosition()];
                    // The driver cover always counts 1 seat.
                    jsonArray.put(jsonIndex++, buildJson(7, name2value(text), 1));
                    planContent.append("司机座位险(");
                    planContent.append(text);
                    if (cb_driver.isChecked()) {
                        jsonArray.put(jsonIndex++, buildJson(8, 0, 0));
                        planContent.append("、不计免赔");
                    }
                    planContent.append(")、");
                }
                if (ctvValues[3]) {
                    String text = array_driver[sp_passenger.getSelectedItemPosition()];
                    // Seats are the record's passengers minus one; for example, 5 passengers gives
                    // 4.
                    jsonArray.put(jsonIndex++, buildJson(9, name2value(text), insurance.passengers - 1));
                    planContent.append("乘客座位险(");
                    planContent.append(text);
                    if (cb_passenger.isChecked()) {
                        jsonArray.put(jsonIndex++, buildJson(10, 0, 0));
                        planContent.append("、不计免赔");
                    }
                    planContent.append(")、");
                }
                if (ctvValues[4]) {
                    jsonArray.put(jsonIndex++, buildJson(5, 0, 0));
                    planContent.append("全车盗抢险");
                    if (cb_steal.isChecked()) {
                        jsonArray.put(jsonIndex++, buildJson(6, 0, 0));
                        planContent.append("(不计免赔)");
                    }
                    planContent.append("、");
                }
                // The add-on covers below are written only while the damage cover is on, even if
                // their own toggles are set.
                if (ctvValues[0]) { // 车损的附加险
                    if (ctvValues[5]) {
                        String text = array_glass[sp_glass.getSelectedItemPosition()];
                        // The glass label is sent unchanged as the amount string, not converted
                        // through name2value.
                        jsonArray.put(jsonIndex++, buildJson(11, text, 0));
                        planContent.append("玻璃碎屏险(");
                        planContent.append(text);
                        planContent.append(")、");
                    }
                    if (ctvValues[6]) {
                        jsonArray.put(jsonIndex++, buildJson(15, 0, 0));
                        planContent.append("涉水险");
                        if (cb_soak.isChecked()) {
                            jsonArray.put(jsonIndex++, buildJson(18, 0, 0));
                            planContent.append("(不计免赔)");
                        }
                        planContent.append("、");
                    }
                    if (ctvValues[7]) {
                        String text = array_scratch[sp_scratch.getSelectedItemPosition()];
                        jsonArray.put(jsonIndex++, buildJson(17, name2value(text), 0));
                        planContent.append("划痕险(");
                        planContent.append(text);
                        if (cb_scratch.isChecked()) {
                            jsonArray.put(jsonIndex++, buildJson(16, 0, 0));
                            planContent.append("、不计免赔");
                        }
                        planContent.append(")、");
                    }
                    if (ctvValues[8]) {
                        jsonArray.put(jsonIndex++, buildJson(12, 0, 0));
                        planContent.append("自燃险");
                        if (cb_burn.isChecked()) {
                            jsonArray.put(jsonIndex++, buildJson(13, 0, 0));
                            planContent.append("(不计免赔)");
                        }
                        planContent.append("、");
                    }
                    if (ctvValues[9]) {
                        // The repair and third-party entries carry no amount, so "0" is sent.
                        jsonArray.put(jsonIndex++, buildJson(14, 0, 0));
                        planContent.append("指定修理厂险(国产)、");
                    }
                    if (ctvValues[10]) {
                        jsonArray.put(jsonIndex++, buildJson(19, 0, 0));
                        planContent.append("无法找到第三方特约险、");
                    }
                }

                // insKind holds the JSON array text; insKindHuman holds the readable summary.
                insurance.insKind = jsonArray.toString();
                if (planContent.length() > 0) {
                    // Every part ends with the "、" separator, so the last character is dropped;
                    // for example, traffic only leaves "交强险+车船税".
                    planContent.deleteCharAt(planContent.length() - 1);
                }
                insurance.insKindHuman = planContent.toString();

                Intent intent = new Intent(this, QuotedPriceActivity.class);
                intent.putExtra("INSURANCE", insurance);
                // Opening for a result lets onActivityResult copy the times chosen on the quote
                // screen back into this record.
                startActivityForResult(intent, REQUEST_CODE_CACHE);

            } catch (JSONException e) {
                // By this point quoteScope and type may already have been updated on the record.
                e.printStackTrace();
                Tools.showToast("数据错误");
            }
        }
    }

    /**
     * Formats the amount as a decimal string and delegates to the String overload.
     */
    private JSONObject buildJson(int insId, int insPrice, int passengerNum) throws JSONException {
        return buildJson(insId, String.valueOf(insPrice), passengerNum);
    }

    /**
     * All three fields are sent as strings: kindId, insrncAmt and seatNum.
     */
    private JSONObject buildJson(int insId, String insPrice, int passengerNum) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("kindId", String.valueOf(insId));
        jsonObject.put("insrncAmt", insPrice);
        jsonObject.put("seatNum", String.valueOf(passengerNum));
        return jsonObject;
    }

    /**
     * A label containing 万 keeps the digits before it and multiplies them by 10000, so "30万" gives
     * 300000; any other label must be a plain integer such as "10000". Anything else makes
     * Integer.valueOf throw NumberFormatException.
     */
    private int name2value(String text) {
        int value;
        if (text.contains("万")) {
            value = Integer.valueOf(text.split("万")[0]) * 10000;
        } else {
            value = Integer.valueOf(text);
        }
        return value;
    }

    private void initHelp() {
        // One help entry per cover row, read by the same index from the id, percent and four
        // resource arrays, so all of them must list the nine covers in the same order; the
        // traffic, repair and third-party rows get no help.
        int[] idArray = new int[]{R.id.insurance_damage, R.id.insurance_third_duty, R.id.insurance_driver, R.id.insurance_passenger,
                R.id.insurance_steal, R.id.insurance_glasses_broken, R.id.insurance_soak, R.id.insurance_scratch, R.id.insurance_burn};
        // Purchase shares shown in the dialog as percentages; for example, .950f shows as 95%.
        float[] percentArray = new float[]{.950f, .999f, .910f, .910f, .700f, .100f, .810f, .070f, .810f};
        String[] titleArray = getResources().getStringArray(R.array.ins_help_titles);
        String[] nameArray = getResources().getStringArray(R.array.ins_help_names);
        String[] whatArray = getResources().getStringArray(R.array.ins_help_whats);
        String[] whyArray = getResources().getStringArray(R.array.ins_help_whys);

        for (int i = 0, num = idArray.length; i < num; i++) {
            HelpItem item = new HelpItem(idArray[i], percentArray[i], nameArray[i], titleArray[i], whatArray[i], whyArray[i]);
            setHelpListener(item);
        }
    }

    private void setHelpListener(final HelpItem item) {
        ((ViewGroup) findViewById(item.id).getParent()).getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog helpDialog = new InsHelpDialog(InsuranceInfoActivity.this, item);
                helpDialog.show();
            }
        });
    }

    /**
     * Data for one help dialog. Note that the constructor takes name before title.
     */
    private class HelpItem {
        int id;
        float percent;
        String title;
        String name;
        String what;
        String why;

        HelpItem(int id, float percent, String name, String title, String what, String why) {
            this.id = id;
            this.percent = percent;
            this.title = title;
            this.name = name;
            this.what = what;
            this.why = why;
        }
    }

    /**
     * Shows the item's percentage as an arc and as text, along with its what and why explanations.
     */
    private class InsHelpDialog extends Dialog {

        private HelpItem item;

        InsHelpDialog(Context context, HelpItem item) {
            super(context, R.style.CarDialog);
            this.item = item;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_insurance_help);

            ArcProgressStackView apsv = (ArcProgressStackView) findViewById(R.id.ins_help_buy_percent_progress);
            TextView tv_percent = (TextView) findViewById(R.id.ins_help_buy_percent);
            TextView tv_title = (TextView) findViewById(R.id.dialog_title);
            TextView tv_title_what = (TextView) findViewById(R.id.ins_help_title_what);
            TextView tv_content_what = (TextView) findViewById(R.id.ins_help_content_what);
            TextView tv_title_why = (TextView) findViewById(R.id.ins_help_title_why);
            TextView tv_content_why = (TextView) findViewById(R.id.ins_help_content_why);

            ArrayList<ArcProgressStackView.Model> models = new ArrayList<ArcProgressStackView.Model>();
            // The arc takes a value from 0 to 100, so the fraction is scaled by 100; for example,
            // 0.81 becomes 81.
            models.add(new ArcProgressStackView.Model("", item.percent * 100, getResources().getColor
                    (R.color.tertiary_text_light), getResources().getColor(R.color
                    .background_light)));
            apsv.setModels(models);

            // The percent format multiplies by 100 and follows the device locale.
            NumberFormat nf = NumberFormat.getPercentInstance();
            tv_percent.setText(nf.format(item.percent));
            tv_title.setText(item.name);
            tv_title_what.setText(item.title);
            tv_content_what.setText(item.what);
            tv_content_why.setText(item.why);
            if (item.percent < 0.150f) {
                tv_title_why.setText("我需要购买吗？");
            } else {
                tv_title_why.setText("为什么需要？");
            }
        }
    }
}
