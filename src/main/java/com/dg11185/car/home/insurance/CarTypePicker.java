/*
 * An Activity for choosing one car model for each insurance company that serves the policy's area,
 * and returning those choices as a result. It requires an Insurance Parcelable under the extra
 * "INSURANCE". On start, it posts a request for the companies in insurance.carCity and fills a
 * list, shared in place with InsCompanyAdapter. Tapping a company requires a search keyword of at
 * least two characters. It then opens a CarTypeDialog, which may set that company's carType, and
 * the list refreshes when the dialog is dismissed. The footer's commit button packs every
 * company's chosen model into JSON and finishes with RESULT_OK.
 */
package com.dg11185.car.home.insurance;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.db.bean.InsCompany;
import com.dg11185.car.db.bean.Insurance;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.car.InsCompanyHttpIn;
import com.dg11185.car.net.car.InsCompanyHttpOut;
import com.dg11185.car.util.Tools;
import com.dg11185.ui.CarTypeDialog;
import com.dg11185.ui.CardDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车型查询
 */
public class CarTypePicker extends BaseSwipeBackActivity implements View.OnClickListener
        , TextView.OnEditorActionListener, AdapterView.OnItemClickListener {
    /**
     * Required input; its carCity drives the company request, and its carType pre-fills the search
     * box.
     */
    private Insurance insurance;

    private EditText et_search;
    private View view_clear;
    private ListView listView;
    private TextView view_empty;
    private View view_progress;

    private InsCompanyAdapter adapter;
    /**
     * The same list object is given to the adapter, so it is only cleared and refilled in place,
     * never replaced.
     */
    private List<InsCompany> companyList;

    /**
     * Assigned only in onItemClick, so buildResult returns the keyword used at the last company
     * tap, not the box's current text.
     */
    private String keyword; // 汽车型号关键字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView title = (TextView) findViewById(R.id.title_bar_title);
        title.setText(R.string.activity_car_type);

        // Order matters: initUI attaches the adapter created in initData, and combine uses both
        // insurance and the views before starting the request.
        initData();
        initUI();
        combine();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_car_type;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        insurance = getIntent().getParcelableExtra("INSURANCE");
        // Without the extra the Activity cannot work, so it fails fast with an exception instead
        // of running with a null insurance.
        if (insurance == null) {
            throw new RuntimeException("未传入车型查询INSURANCE参数");
        }

        companyList = new ArrayList<>();
        adapter = new InsCompanyAdapter(this, companyList);
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        et_search = (EditText) findViewById(R.id.title_bar_editor);
        view_clear = findViewById(R.id.title_bar_clear);
        view_empty = (TextView) findViewById(R.id.empty_view);
        view_progress = findViewById(R.id.progress_view);
        listView = (ListView) findViewById(R.id.list_view);

        // The footer holds the commit button, so it appears below the last company and scrolls
        // with the list.
        View footView = LayoutInflater.from(this).inflate(R.layout.layout_car_type_foot, listView, false);
        footView.findViewById(R.id.insurance_car_type_commit).setOnClickListener(this);

        // Passing false makes the footer unselectable, so taps on it never reach onItemClick; only
        // the commit button's own listener runs.
        listView.addFooterView(footView, null, false);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * 关联各个View功能
     */
    private void combine() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        findViewById(R.id.remind_bar).setOnClickListener(this);
        view_clear.setOnClickListener(this);

        view_empty.setTag(false);

        et_search.setOnEditorActionListener(this);
        // Only the display is capitalised; onItemClick uppercases the real text separately.
        et_search.setTransformationMethod(new Tools.AllCapTransformationMethod());
        et_search.requestFocus();
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility changes only on the switch between empty and non-empty text, so
                // typing more characters does not reset it.
                if (s.length() > 0 && view_clear.getVisibility() == View.INVISIBLE) {   // 显示清空键
                    view_clear.setVisibility(View.VISIBLE);
                } else if (s.length() == 0 && view_clear.getVisibility() == View.VISIBLE) { // 隐藏清空键
                    view_clear.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Pre-fills the search box with the model text already stored on the insurance, when there
        // is any.
        String keyword = insurance.carType;
        if (keyword != null && keyword.length() > 0) {
            et_search.setText(keyword);
        }

        // The request starts at once, so the progress view shows before the user types anything.
        gainCompany();  // 获取保险公司
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remind_bar: { // 提示
                popDialog(R.drawable.ic_card_car_type);
                break;
            }
            case R.id.title_bar_clear: {    // 清空内容
                et_search.setText("");
                break;
            }
            case R.id.insurance_car_type_commit: {  // 确定
                buildResult();
                break;
            }
            case R.id.title_bar_return: // 返回
                finish();
                break;
        }
    }

    private void popDialog(int res) {
        Dialog dialog = new CardDialog(this, res);
        dialog.show();
    }

    /**
     * 构造结果
     */
    private void buildResult() {
        try {
            // Counts chosen models and is also the next index in jsonArray, so entries stay
            // contiguous in list order.
            int count = 0;
            String modelName = null;
            int limitLoadPerson = 0;    // 可载人数，取第一个非零值

            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (InsCompany company : companyList) {
                if (company.carType != null) {
                    JSONObject jsonCarType = new JSONObject();
                    jsonCarType.put("shortName", company.shortName);
                    jsonCarType.put("modelNo", company.carType.modelNo);
                    jsonCarType.put("newCarPrice", company.carType.newCarPrice);
                    // jsonStr must be a valid JSON object string; a malformed one throws here, and
                    // the catch below leaves the Activity open with no result set.
                    jsonCarType.put("modelDetail", new JSONObject(company.carType.jsonStr));
                    // sessionId is written only when non-empty, so the key is absent rather than
                    // blank.
                    if (company.carType.sessionId != null && company.carType.sessionId.length() > 0) {
                        jsonCarType.put("sessionId", company.carType.sessionId);
                    }

                    jsonArray.put(count++, jsonCarType);

                    // The first non-empty name and the first non-zero seat count across the chosen
                    // models win. For example, with B (seats 0) and then C (seats 5), the seat
                    // count is 5.
                    if (modelName == null || modelName.length() == 0) {   // 取第一个车型名称
                        modelName = company.carType.modelName;
                    }
                    if (limitLoadPerson == 0) {
                        limitLoadPerson = company.carType.limitLoadPerson;
                    }
                }
            }
            // With nothing chosen, the user is warned and the Activity stays open.
            if (count == 0) {   // 未选择任何车型
                Tools.showToast("尚未选择任何车型");
                return;
            }

            jsonObject.put("modelName", modelName);
            jsonObject.put("models", jsonArray);

            Intent intent = new Intent();
            // The result's name is the search keyword; MODEL_NO carries the whole JSON, shaped as
            // {"modelName":…, "models":[{shortName, modelNo, newCarPrice, modelDetail,
            // sessionId?}, …]}.
            intent.putExtra("MODEL_NAME", keyword);
            intent.putExtra("MODEL_NO", jsonObject.toString());
            intent.putExtra("MODEL_PASSENGERS", String.format(Locale.CHINA, "%d人", limitLoadPerson));

            setResult(RESULT_OK, intent);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE: {    // 完成
                closeInputMethodPane();
                break;
            }
            default:
                break;
        }
        // Returns true for every action, so the editor's default handling never runs, even for
        // actions other than DONE.
        return true;
    }

    /**
     * 设置空View
     *
     * @param view 空View
     */
    private void setEmptyView(View view) {
        // Exactly one of the three views is shown. Passing any other view, including null, selects
        // the list.
        if (view == view_empty) {
            view_empty.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            view_progress.setVisibility(View.GONE);
        } else if (view == view_progress) {
            view_empty.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            view_progress.setVisibility(View.VISIBLE);
        } else {
            view_empty.setVisibility(View.GONE);
            view_progress.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void gainCompany() {
        // The progress view stays up until one of the callbacks below replaces it.
        setEmptyView(view_progress);

        InsCompanyHttpIn companyHttpIn = new InsCompanyHttpIn();
        companyHttpIn.addData("areaNum", insurance.carCity, true);
        companyHttpIn.setActionListener(new HttpIn.ActionListener<InsCompanyHttpOut>() {
            @Override
            public void onSuccess(InsCompanyHttpOut o) {
                // A non-empty reply replaces the list contents. An empty reply shows the message
                // instead and leaves any earlier contents hidden behind it.
                if (o.companyList.size() > 0) {
                    companyList.clear();
                    companyList.addAll(o.companyList);

                    adapter.notifyDataSetChanged();
                    setEmptyView(null);
                } else {
                    view_empty.setText("抱歉，您投保地区暂无支持保险公司");
                    setEmptyView(view_empty);
                }
            }

            @Override
            public void onFailure(String errInfo) {
                // The server or network error text is shown as-is in the empty view.
                view_empty.setText(errInfo);
                setEmptyView(view_empty);
            }
        });

        HttpClient.post(companyHttpIn);
    }

    /**
     * 关闭输入法
     */
    private void closeInputMethodPane() {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the service exists and some view has focus; otherwise
        // this does nothing.
        if (manager != null) {
            View view = getCurrentFocus();
            if (view != null) {
                manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        closeInputMethodPane();

        // Trimmed and uppercased. Anything under two characters is rejected before a dialog opens:
        // "a" is refused, " ab " becomes "AB" and is accepted.
        keyword = et_search.getText().toString().trim().toUpperCase();
        if (keyword.trim().length() < 2) {
            Tools.showToast("请输入较为详细的车型信息");
            return;
        }

        // Rows map straight to list indexes, because the footer sits after the items and cannot be
        // tapped as an item.
        InsCompany company = companyList.get(position);
        Dialog dialog = new CarTypeDialog(this, insurance, company, keyword);
        // The dialog may have set company.carType, so the list redraws on dismiss to show or hide
        // that company's model panel.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {   // 关闭监听，刷新数据
            @Override
            public void onDismiss(DialogInterface dialog) {
                adapter.notifyDataSetChanged();
            }
        });

        dialog.show();
    }
}
