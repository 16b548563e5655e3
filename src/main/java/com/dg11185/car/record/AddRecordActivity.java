/*
 * Quick bookkeeping screen: the user taps a type in a grid, enters an amount and an optional
 * remark, then taps save. addRecord checks the inputs in order (type chosen, amount present, a
 * number, not too large), then posts a RecordAddHttpIn stamped with the current date and time, the
 * selected car number if there is one, and the city coordinates. isLoadOver blocks a second save
 * while one is in flight. A success sets RecordData.isUpdate and returns RESULT_OK before closing.
 */
package com.dg11185.car.record;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.CityData;
import com.dg11185.car.data.RecordData;
import com.dg11185.car.data.UserData;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.record.RecordAddHttpIn;
import com.dg11185.car.net.record.RecordAddHttpOut;
import com.dg11185.car.record.adapter.TypeAdapter;
import com.dg11185.car.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 快速记账：选类型、填金额（可加备注），以当前时间和位置保存一条记录。
 */
public class AddRecordActivity extends BaseSwipeBackActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private TypeAdapter adapter;
    private GridView gridView;
    private EditText money;
    private EditText remark;
    private TextView typeName;
    /**
     * 选中的类型在列表中的位置，-1 表示还没选
     */
    private int position = -1;
    /**
     * True when no save is pending; it is set false just before posting and back to true in either
     * callback.
     */
    private boolean isLoadOver = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_bar_title)).setText("快速记账");
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        TextView save = (TextView) findViewById(R.id.title_bar_action_text);
        save.setText("保存");
        save.setOnClickListener(this);
        typeName = (TextView) findViewById(R.id.record_quick_type);
        money = (EditText) findViewById(R.id.record_quick_money);
        remark = (EditText) findViewById(R.id.record_quick_remark);
        gridView = (GridView) findViewById(R.id.record_type_grid);
        // The grid shows RecordData.typeBeanList directly, so grid positions index into that list.
        adapter = new TypeAdapter(this, RecordData.typeBeanList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_add;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Keeping the position lets addRecord read the chosen type's ids later.
        this.position = position;
        gridView.setItemChecked(position, true);
        typeName.setText(adapter.getItem(position).names);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.title_bar_action_text:
                if (isLoadOver) {
                    addRecord();
                } else {
                    Tools.showToast("正在提交保存,请不要频繁点击");
                }
                break;
        }
    }

    private void addRecord() {
        // Checked first, so a missing type is reported before any amount error.
        if (position < 0) {
            Tools.showToast("请选择记录类型");
            return;
        }
        String text = money.getText().toString().trim();
        if (text.length() == 0) {
            Tools.showToast("请输入金额再保存");
            return;
        }
        float amount;
        try {
            amount = Float.parseFloat(text);
        } catch (NumberFormatException e) {
            Tools.showToast("请输入正确的金额");
            return;
        }
        // Both limits apply: "1000001" is short but over 1000000, while "0.00000001" is small but,
        // at 10 characters, too long.
        if (text.length() > 9 || amount > 1000000) {
            Tools.showToast("金额数目过大，无法保存");
            return;
        }
        // One yyyyMMddHHmmss timestamp is split so the date and time come from the same instant:
        // characters 0 to 7 are the date and 8 to 13 are the time.
        String now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
        // The amount is parsed again from the same text, giving the same value as amount; the
        // chosen type is sent by its ids.
        RecordAddHttpIn in = new RecordAddHttpIn(UserData.getInstance().id, now.substring(0, 8), now.substring(8, 14),
                Float.parseFloat(text), adapter.getItem(position).ids);
        // The remark is sent, trimmed, only when it has non-space text.
        if (remark.getText().toString().trim().length() > 0) {
            in.addData("remark", remark.getText().toString().trim(), true);
        }
        // carNumber is added only when a car is selected in RecordData.
        if (RecordData.carNumber != null) {
            in.addData("carNumber", RecordData.carNumber, true);
        }
        // The location comes from the current city data, not from a picked address.
        in.addData("lat", CityData.getInstance().lat, true);
        in.addData("lng", CityData.getInstance().lng, true);
        // Set before posting, so a second tap during the request shows the toast instead of
        // posting twice.
        isLoadOver = false;
        in.setActionListener(new HttpIn.ActionListener<RecordAddHttpOut>() {
            @Override
            public void onSuccess(RecordAddHttpOut out) {
                isLoadOver = true;
                Tools.showToast("保存成功");
                // Tells other record screens that their data is stale.
                RecordData.isUpdate = true;
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String errInfo) {
                isLoadOver = true;
                Tools.showToast(errInfo);
            }
        });
        // Uses post, not postSafe, so onFailure receives the server's message text.
        HttpClient.post(in);
    }
}
