/*
 * Shows the refund progress screen from its layout, setting only the title and closing when the
 * title-bar back button is tapped.
 */
package com.dg11185.car.mall.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;

/**
 * 退款进度
 */
public class RefundProgressActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.activity_refund_progress);
        // The activity is its own click listener, and onClick tells buttons apart by view id.
        findViewById(R.id.title_bar_return).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_refund_progress;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
        }
    }
}
