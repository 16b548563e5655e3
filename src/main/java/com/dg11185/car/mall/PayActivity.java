/*
 * Lets the user choose one of three payment methods for an order passed in the launching Intent,
 * then pays in two chained network requests. onCreate reads the extras, binds the views and wires
 * the listeners. The two check methods keep the three radio buttons mutually exclusive and record
 * the chosen index in defaultType. Pressing pay hides the content behind the progress view, posts
 * a pay request for that index and, on success, posts a payment request whose state decides the
 * outcome. Depending on the order type, a confirmed payment either returns RESULT_OK at once or
 * opens PayResultActivity, whose RESULT_OK is passed back the same way.
 */
package com.dg11185.car.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.mall.PayHttpIn;
import com.dg11185.car.net.mall.PayHttpOut;
import com.dg11185.car.net.mall.PaymentHttpIn;
import com.dg11185.car.net.mall.PaymentHttpOut;
import com.dg11185.car.util.Tools;

public class PayActivity extends BaseSwipeBackActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private String orderCode; // 订单号
    private String orderName; // 团购券名称
    private int orderType; // 订单类型
    /**
     * Read with a default of 0f, so an Intent without a price shows ￥0.00元.
     */
    private float orderPrice; // 支付金额
    private View view_content, view_progress;
    private TextView tv_code, tv_name, tv_price;

    /**
     * Slot order matters: doPay turns the index into the payType sent to the server.
     */
    private RadioButton radioButtons[]; // 0，银联；1，微信；2，支付宝
    /**
     * Index of the selected method in radioButtons, kept in step with the checked button by
     * both check methods.
     */
    private int defaultType; // 默认0（银联）

    /**
     * Matched in onActivityResult to recognise the return from PayResultActivity.
     */
    private static final int REQUEST_CODE_PAY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.activity_pay);

        // Order matters: initData allocates radioButtons before initUI fills it, and combine uses
        // the views that initUI looked up.
        initData();
        initUI();
        combine();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay;
    }

    private void initData() {
        orderCode = getIntent().getStringExtra("ORDER_CODE");
        orderName = getIntent().getStringExtra("ORDER_NAME");
        orderPrice = getIntent().getFloatExtra("ORDER_PRICE", 0f);
        // Defaults to 0; doPayment only acts on the values 1 and 3.
        orderType = getIntent().getIntExtra("ORDER_TYPE", 0);

        defaultType = 0;
        // Three slots, one per payment row in the layout.
        radioButtons = new RadioButton[3];
    }

    private void initUI() {
        view_content = findViewById(R.id.layout_pay);
        view_progress = findViewById(R.id.progress_view);
        tv_code = (TextView) findViewById(R.id.pay_order_code);
        tv_name = (TextView) findViewById(R.id.pay_order_name);
        tv_price = (TextView) findViewById(R.id.pay_order_price);
        radioButtons[0] = (RadioButton) findViewById(R.id.pay_union);
        radioButtons[1] = (RadioButton) findViewById(R.id.pay_wechat);
        radioButtons[2] = (RadioButton) findViewById(R.id.pay_alipay);

        view_progress.setVisibility(View.INVISIBLE);
        view_content.setVisibility(View.VISIBLE);
    }

    private void combine() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        findViewById(R.id.pay_union_layout).setOnClickListener(this);
        findViewById(R.id.pay_wechat_layout).setOnClickListener(this);
        findViewById(R.id.pay_alipay_layout).setOnClickListener(this);
        findViewById(R.id.pay).setOnClickListener(this);

        tv_code.setText(orderCode);
        tv_name.setText(orderName);
        // Two decimals with currency marks, e.g. 12.5 becomes "￥12.50元".
        tv_price.setText(String.format("￥%.2f元", orderPrice));

        // Runs before the listeners are attached, so these setChecked calls do not reach
        // onCheckedChanged. init=true forces the loop even though defaultType already equals 0.
        check(defaultType, true);

        for (RadioButton radioButton: radioButtons) {
            radioButton.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Checks the button at position and unchecks the others, skipping the loop when position is
     * already selected unless init is set. Each setChecked(true) on an unchecked button also fires
     * onCheckedChanged, which runs check(CompoundButton) and sets the same index again.
     */
    private void check(int position, boolean init) {
        if (init || defaultType != position) {
            for (int i = 0; i < radioButtons.length; i++) {
                radioButtons[i].setChecked(i == position);
            }
        }
        defaultType = position;
    }

    /**
     * Unchecks every button except the one just checked and stores its index in defaultType. The
     * unchecks call back into onCheckedChanged with false, which is ignored, so there is no
     * recursion.
     */
    private void check(CompoundButton compoundButton) {
        for (int i = 0; i < radioButtons.length; i++) {
            if (radioButtons[i] != compoundButton) {
                radioButtons[i].setChecked(false);
            } else {
                defaultType = i;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a newly checked button changes the selection; unchecks produced by either check
        // method come back here and stop.
        if (isChecked) {
            check(buttonView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            // Tapping a row goes through check(int). Tapping the radio button itself goes through
            // onCheckedChanged.
            case R.id.pay_union_layout: // 银联
                check(0, false);
                break;
            case R.id.pay_wechat_layout: // 微信支付
                check(1, false);
                break;
            case R.id.pay_alipay_layout: // 支付宝
                check(2, false);
                break;
            case R.id.pay:
                doPay();
                break;
        }
    }

    private void doPay() {
        // The progress view covers both requests; every failure path swaps it back.
        view_content.setVisibility(View.INVISIBLE);
        view_progress.setVisibility(View.VISIBLE);

        PayHttpIn in = new PayHttpIn();
        in.setMethodName("groupon/pay.do");
        in.addData("orderNo", orderCode, true);
        // Maps the index to the server code: UnionPay 0 → 3, WeChat 1 → 2, Alipay 2 → 1.
        in.addData("payType", 3 - defaultType, true);
        in.setActionListener(new HttpIn.ActionListener<PayHttpOut>() {
            @Override
            public void onSuccess(PayHttpOut out) {
                // The payment request is only made after the pay request succeeds.
                doPayment();
            }

            @Override
            public void onFailure(String info) {
                Tools.showToast("付款失败");
                view_content.setVisibility(View.VISIBLE);
                view_progress.setVisibility(View.INVISIBLE);
            }
        });
        HttpClient.post(in);
    }

    private void doPayment() {
        PaymentHttpIn in = new PaymentHttpIn();
        in.addData("orderNo", orderCode, true);
        in.setActionListener(new HttpIn.ActionListener<PaymentHttpOut>() {
            @Override
            public void onSuccess(PaymentHttpOut out) {
                // A state of 1 means the payment went through; any other state restores the form
                // and shows a toast.
                if (out.state == 1) {
                    switch (orderType) {
                        case 1: {
                            // orderType 1 ends here with RESULT_OK for the caller.
                            setResult(RESULT_OK);
                            finish();
                            break;
                        }
                        case 3: {
                            Intent intent = new Intent(PayActivity.this, PayResultActivity.class);
                            intent.putExtra("ORDER_CODE", orderCode);
                            // orderType 3 opens the result page for a result, and the progress
                            // view stays up meanwhile.
                            startActivityForResult(intent, REQUEST_CODE_PAY);
                            break;
                        }
                    }
                } else {
                    view_content.setVisibility(View.VISIBLE);
                    view_progress.setVisibility(View.INVISIBLE);
                    Tools.showToast("支付失败");
                }
            }

            @Override
            public void onFailure(String info) {
                view_content.setVisibility(View.VISIBLE);
                view_progress.setVisibility(View.INVISIBLE);
                // Shows the failure text passed back by the request.
                Tools.showToast(info);
            }
        });
        HttpClient.post(in);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK finishes this screen. PayResultActivity sets it once its order detail
        // request succeeds.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PAY:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }
}
