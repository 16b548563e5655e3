/*
 * Shows the record types from RecordData.typeBeanList in a grid. Tapping one opens GasUpActivity
 * for a result, passing that type's ids. When the form reports RESULT_OK, this screen passes
 * RESULT_OK on to its own caller and closes, so both screens leave together; a cancelled form
 * leaves the user back on the grid.
 */
package com.dg11185.car.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.RecordData;
import com.dg11185.car.record.adapter.TypeAdapter;

/**
 * 记一笔：选择记录类型，进入该类型的记录表单（GasUpActivity，extra "ids"）；保存后把结果带回记账页。
 */
public class SelectRecordTypeActivity extends BaseSwipeBackActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Request code that onActivityResult matches, so the form's result is told apart from any
     * other result this activity receives.
     */
    private static final int REQUEST_RECORD = 201;

    private TypeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_bar_title)).setText("记一笔");
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        GridView gridView = (GridView) findViewById(R.id.record_type_grid);
        adapter = new TypeAdapter(this, RecordData.typeBeanList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_select_type;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, GasUpActivity.class);
        // The ids come from the adapter's item at the clicked position, so grid order and list
        // order must agree.
        intent.putExtra("ids", adapter.getItem(position).ids);
        startActivityForResult(intent, REQUEST_RECORD);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful save closes this screen; any other request or result code keeps the
        // grid open for another choice.
        if (requestCode == REQUEST_RECORD && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
