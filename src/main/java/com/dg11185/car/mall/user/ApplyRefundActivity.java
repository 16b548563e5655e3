/*
 * Shows six refund reasons as CheckedTextViews that act as a single-choice group, plus a back
 * button and a commit button. initData must allocate the array before initUI fills it. combine
 * then tags each reason with its array index and routes all clicks to onClick. Tapping a reason
 * checks it and unchecks the other five, and commit opens RefundProgressActivity.
 */
package com.dg11185.car.mall.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;

/**
 * 申请退款
 */
public class ApplyRefundActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    private CheckedTextView[] checkedTextViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv_title = (TextView) findViewById(R.id.title_bar_title);
        tv_title.setText(R.string.activity_apply_refund);

        initData();
        initUI();
        combine();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_apply_refund;
    }

    private void initData() {
        // The size must match the six ids bound in initUI, because combine walks every slot and
        // calls methods on it.
        checkedTextViews = new CheckedTextView[6];
    }

    private void initUI() {
        checkedTextViews[0] = (CheckedTextView) findViewById(R.id.refund_reason0);
        checkedTextViews[1] = (CheckedTextView) findViewById(R.id.refund_reason1);
        checkedTextViews[2] = (CheckedTextView) findViewById(R.id.refund_reason2);
        checkedTextViews[3] = (CheckedTextView) findViewById(R.id.refund_reason3);
        checkedTextViews[4] = (CheckedTextView) findViewById(R.id.refund_reason4);
        checkedTextViews[5] = (CheckedTextView) findViewById(R.id.refund_reason5);
    }

    private void combine() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        findViewById(R.id.refund_commit).setOnClickListener(this);
        int index = 0;
        for (CheckedTextView textView : checkedTextViews) {
            textView.setOnClickListener(this);
            // The tag equals the view's index in checkedTextViews; onClick reads it back to find
            // which reason was tapped.
            textView.setTag(index++);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.refund_reason0:
            case R.id.refund_reason1:
            case R.id.refund_reason2:
            case R.id.refund_reason3:
            case R.id.refund_reason4:
            case R.id.refund_reason5:
                // Unboxes the Integer tag set in combine.
                int position = (int) v.getTag();
                // A reason that is already checked stays checked, so tapping it again cannot leave
                // the group with no choice.
                if (!checkedTextViews[position].isChecked()) {
                    checkedTextViews[position].setChecked(true);
                }
                checkUnionChecked(position);
                break;
            case R.id.refund_commit:
                Intent intent = new Intent(this, RefundProgressActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Unchecks every reason except checkedPosition. For example, tapping reason 2 leaves only
     * index 2 checked.
     */
    private void checkUnionChecked(int checkedPosition) {
        int index = 0;
        for (CheckedTextView textView : checkedTextViews) {
            if (index != checkedPosition) {
                textView.setChecked(false);
            }
            index++;
        }
    }
}
