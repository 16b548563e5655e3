/*
 * Shows a booking-confirmation timeline of three steps: submitted now, phone review expected one
 * day later, and policy completion expected three days after submission. One SimpleDateFormat is
 * reused and its pattern is switched between steps, so each step's label and time come out in a
 * single formatted string. In each string the label line is enlarged and coloured. The detail
 * button opens the order by its number. Leaving the screen, including coming back to it, always
 * lands on MainActivity.
 */
package com.dg11185.car.home.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.MainActivity;
import com.dg11185.car.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 预约成功
 */
public class ReservationActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    private TextView tv_progress_commit, tv_progress_review, tv_progress_finish;
    private String orderNo;
    /**
     * The pattern is changed by applyPattern during combine, so each format call depends on the
     * pattern set just before it.
     */
    private SimpleDateFormat sdf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView tv_title = (TextView) findViewById(R.id.title_bar_title);
        tv_title.setText(R.string.activity_insurance_reservation);

        initData();
        initUI();

        combine();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ins_reservation;
    }

    private void initData() {
        // Non-ASCII characters and the newline in the pattern are output as they are, so the
        // result is the label, a newline, and then the time.
        sdf = new SimpleDateFormat("提交预约\nyyyy-MM-dd HH:mm", Locale.CHINA);
        orderNo = getIntent().getStringExtra("ORDER_NO");
    }

    private void initUI() {
        tv_progress_commit = (TextView) findViewById(R.id.reservation_progress_commit);
        tv_progress_review = (TextView) findViewById(R.id.reservation_progress_review);
        tv_progress_finish = (TextView) findViewById(R.id.reservation_progress_finish);
    }

    private void combine() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        findViewById(R.id.insurance_order_detail).setOnClickListener(this);

        long curTime = System.currentTimeMillis();

        // The first step uses the current time with the submission pattern.
        String cost = sdf.format(curTime);
        SpannableStringBuilder style_cost = new SpannableStringBuilder(cost);
        // The newline marks the end of the label, so the spans from 0 to index style only the
        // label line, not the time.
        int index = cost.indexOf('\n');
        // The true flag makes 16 a dip size, not pixels.
        style_cost.setSpan(new AbsoluteSizeSpan(16, true), 0, index, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        style_cost.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), 0, index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        tv_progress_commit.setText(style_cost);

        // The pattern must be switched before the second format, or the review step would reuse
        // the submission label.
        sdf.applyPattern("电话核保\n预计yyyy-MM-dd HH:mm 前完成");

        // This adds one day. For example, a booking made at 09:30 shows review by 09:30 the next
        // day.
        curTime += 1000L * 60 * 60 * 24;
        cost = sdf.format(curTime);
        style_cost = new SpannableStringBuilder(cost);
        index = cost.indexOf('\n');
        style_cost.setSpan(new AbsoluteSizeSpan(16, true), 0, index, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        style_cost.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.secondary_text_dark)), 0, index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        tv_progress_review.setText(style_cost);

        sdf.applyPattern("投保成功\n预计yyyy-MM-dd HH:mm 前完成");

        // This adds two more days to the already shifted time, so completion is three days after
        // submission.
        curTime += 1000L * 60 * 60 * 24 * 2;
        cost = sdf.format(curTime);
        style_cost = new SpannableStringBuilder(cost);
        index = cost.indexOf('\n');
        style_cost.setSpan(new AbsoluteSizeSpan(16, true), 0, index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        style_cost.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.secondary_text_dark)), 0, index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        tv_progress_finish.setText(style_cost);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;

            case R.id.insurance_order_detail:
                Intent intent = new Intent(this, InsuranceDetailActivity.class);
                intent.putExtra("ORDER_CODE", orderNo);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Every exit, including the back button in the title bar, opens MainActivity before this
        // screen closes.
        Intent main = new Intent(this, MainActivity.class);
        startActivity(main);
        super.finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the user comes back from the order detail screen, this screen closes at once and
        // finish sends them to MainActivity.
        finish();
    }
}
