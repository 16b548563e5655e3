/*
 * Confirmation screen opened after a successful sign-up; its result code tells the detail screen
 * whether to close (view details) or stay (return button).
 */
package com.dg11185.car.hot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.mall.user.ActivityActivity;

/**
 * 报名/关注成功
 */
public class ActivityResultActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView)findViewById(R.id.title_bar_title)).setText(R.string.activity_activity_result);

        combine();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_activity_result;
    }

    private void initData() {
        setResult(RESULT_OK);
    }

    private void initUI() {

    }

    private void combine() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        findViewById(R.id.activity_detail).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                // RESULT_CANCELED keeps the detail screen open, and it shows the signed-up badge.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.activity_detail:// 查看详情

                // The result is set before finish so that the detail screen gets RESULT_OK and
                // closes itself while the new screen opens.
                setResult(RESULT_OK);// 通知活动详情页关闭
                startActivity(new Intent(this, ActivityActivity.class));
                finish();
                break;
        }
    }
}
