/*
 * Shows the POS payment code for an insurance order and, once the user says payment is done, polls
 * the server for the issued policy numbers. Tapping the finish button swaps to the success layout,
 * sets RESULT_OK and calls checkPayment, which runs a loading animation on a Timer while the check
 * request is sent. A failed request is resent after 3 seconds on that same Timer; a successful one
 * stops the timer and fills the policy-number rows. The timer field also acts as the "still
 * waiting" flag: stopTimer nulls it, which halts both the animation and the retries. After
 * payment, both back paths also open MainActivity.
 */
package com.dg11185.car.home.insurance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dg11185.car.MainActivity;
import com.dg11185.car.R;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.car.InsPayCheckHttpIn;
import com.dg11185.car.net.car.InsPayCheckHttpOut;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 等待支付页面
 */
public class PosPayActivity extends Activity implements View.OnClickListener {

    private String orderNo;  //  订单编号
    private String posPayNo; //  支付编号
    private String quoteScope; // 保险种类 (B 商业险，F 交强险)
    private String companyName; // 保险公司
    /**
     * These point into the success layout and are only set in initSuccessInsView, so the animation
     * and the check result must not run before that method.
     */
    private TextView orderTraffic, orderCommerce;
    private Timer timer;
    /**
     * Tick counter for the loading text, reset to 0 by startTimer and incremented before each
     * frame.
     */
    private int count;  // 计时器
    /**
     * Once true, leaving by the back key or the title-bar return also opens MainActivity.
     */
    private boolean payFinish; // 是否已支付完成

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_pay);
        initData();
        initView();
    }

    private void initData() {
        orderNo = getIntent().getStringExtra("order_no");
        quoteScope = getIntent().getStringExtra("quote_scope");
        companyName = getIntent().getStringExtra("company_name");
        posPayNo = getIntent().getStringExtra("pos_pay_no");
        payFinish = false;
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.activity_pos_pay);
        TextView tvPosPayNo = (TextView) findViewById(R.id.ins_pos_pay_code);
        tvPosPayNo.setText(posPayNo);
        findViewById(R.id.ins_pos_pay_finish).setOnClickListener(this);
        findViewById(R.id.title_bar_return).setOnClickListener(this);
    }

    /**
     * The timer starts before the request, so the rows animate while waiting; the same request
     * object is reused for every retry.
     */
    private void checkPayment() {
        startTimer();
        final InsPayCheckHttpIn in = new InsPayCheckHttpIn();
        in.addData("orderNo", orderNo, true);
        in.addData("insrncComp", companyName, true);
        in.setActionListener(new HttpIn.ActionListener<InsPayCheckHttpOut>() {
            @Override
            public void onSuccess(InsPayCheckHttpOut result) {
                stopTimer();
                // When isPay is true, each policy row shows its number, or "未投保" if the server
                // returned none for that type; otherwise both rows show "出单失败".
                if (result.isPay) {
                    if (result.trafficOrdNo != null && result.trafficOrdNo.length() > 0) {
                        orderTraffic.setTextColor(getResources().getColor(R.color.primary_yellow));
                        orderTraffic.setTextSize(14f);
                        orderTraffic.setText(result.trafficOrdNo);
                    } else {
                        orderTraffic.setText("未投保");
                    }

                    if (result.busOrdNo != null && result.busOrdNo.length() > 0) {
                        orderCommerce.setTextColor(getResources().getColor(R.color.primary_default));
                        orderCommerce.setTextSize(14f);
                        orderCommerce.setText(result.busOrdNo);
                    } else {
                        orderCommerce.setText("未投保");
                    }

                } else {
                    orderTraffic.setText("出单失败");
                    orderCommerce.setText("出单失败");
                }
                // The detail button, disabled in initSuccessInsView, becomes usable only after a
                // result has arrived, paid or not.
                findViewById(R.id.insurance_order_detail).setEnabled(true);
            }

            @Override
            public void onFailure(String errInfo) {
                // stopTimer sets timer to null once the screen is destroyed, so no retry is
                // scheduled then.
                if (timer == null) {
                    return;
                }
                // The retry post goes through runOnUiThread because TimerTask.run executes on the
                // timer's own thread.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                HttpClient.post(in);
                            }
                        });
                    }
                }, 3000);
            }
        });
        HttpClient.post(in);
    }

    private void initSuccessInsView() {
        // RESULT_OK is set as soon as the user taps finish, before the check has confirmed
        // payment.
        payFinish = true;
        setResult(RESULT_OK);
        setContentView(R.layout.activity_pay_success);
        ((TextView) findViewById(R.id.title_bar_title)).setText("支付成功");
        orderTraffic = (TextView) findViewById(R.id.insurance_traffic_order_code);
        orderCommerce = (TextView) findViewById(R.id.insurance_commerce_order_code);

        // Scope B hides the compulsory-insurance row and F hides the commercial row; any other
        // value keeps both rows.
        switch (quoteScope) {
            case "B":  // 商业险
                findViewById(R.id.insurance_traffic_order_code_layout).setVisibility(View.GONE);
                break;
            case "F":  // 交强险
                findViewById(R.id.insurance_commerce_order_code_layout).setVisibility(View.GONE);
                break;
        }

        findViewById(R.id.title_bar_return).setOnClickListener(this);
        Button button = (Button) findViewById(R.id.insurance_order_detail);
        button.setOnClickListener(this);
        button.setEnabled(false);
        // checkPayment must come after the two row views are found, since the animation writes to
        // them.
        checkPayment();
    }


    /**
     * Shared scratch buffer for animStr; it is only used from loading, which runs on the UI
     * thread.
     */
    public static StringBuilder builder = new StringBuilder();

    /**
     * Builds "出单中" plus three characters: count % 3 + 1 dots, padded with spaces. Count 1 gives
     * two dots and a space, count 2 three dots, count 3 one dot and two spaces, so the text width
     * never changes.
     */
    private static String animStr(int count) {
        PosPayActivity.builder.delete(0, PosPayActivity.builder.length());
        PosPayActivity.builder.append("出单中");
        for (int i = 0; i < 3; i++) {
            if (i < (count % 3) + 1) {
                PosPayActivity.builder.append(".");
            } else {
                PosPayActivity.builder.append(" ");
            }
        }
        return PosPayActivity.builder.toString();
    }

    private Runnable loading = new Runnable() {
        @Override
        public void run() {
            // 计时已停止时出单结果已显示，之前排队的一帧不再覆盖它
            if (timer == null) return;
            String text = animStr(++count);
            orderTraffic.setText(text);
            orderCommerce.setText(text);
        }
    };

    /**
     * A new non-daemon Timer is created only when none exists; the first frame comes after 10 ms,
     * then one every 500 ms.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer("loading", false);
        }
        count = 0;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(loading);
            }
        }, 10, 500);
    }

    /**
     * cancel drops the animation and any pending retry; the null timer is what loading and
     * onFailure check before acting.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer first keeps ticks and retries from touching views after the screen is
        // gone.
        stopTimer();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ins_pos_pay_finish:   // 支付完成
                initSuccessInsView();
                break;
            case R.id.insurance_order_detail: // 查看详情
                // MainActivity is started before the detail screen so the detail screen sits on
                // top of it, and this screen then finishes.
                Intent intent = new Intent(this, InsuranceDetailActivity.class);
                intent.putExtra("ORDER_CODE", orderNo);
                startActivity(new Intent(this, MainActivity.class));
                startActivity(intent);
                finish();
                break;
            case R.id.title_bar_return:
                if (payFinish) {
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed here; every other key goes to the default handling.
        boolean eat = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (payFinish) {
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
            eat = true;
        }
        return eat ? eat : super.onKeyDown(keyCode, event);
    }
}
