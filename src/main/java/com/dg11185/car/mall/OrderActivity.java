/*
 * Order form for one group-buy product. The user picks a quantity with plus and minus buttons or
 * by typing, sees the total price, and submits it to create an order, which then opens the payment
 * screen. updateCount is the one place that checks a quantity against 0 and maxCount, stores it,
 * recomputes the total and enables or disables the buttons. The isEdit flag tells updateCount and
 * the text watcher whether a change came from typing or from code, so text written by code is not
 * parsed again as user input. When payment returns RESULT_OK the activity closes.
 */
package com.dg11185.car.mall;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.UserData;
import com.dg11185.car.db.bean.Order;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.mall.MakeOrderHttpIn;
import com.dg11185.car.net.mall.MakeOrderHttpOut;
import com.dg11185.car.util.Tools;

import java.util.Locale;

/**
 * Class 订单提交页面
 */
public class OrderActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    private static final int REQUEST_CODE_PAY = 1; // 支付请求码

    private int groupId;
    private String groupName;
    private float price; // 商品单价 或 商品现价
    private int maxCount; // 最大购买量
    private int count; // 购买量
    private float totalPrice; // 总价

    /**
     * True while the quantity text comes from the user's typing. It is set to false just before
     * code changes the quantity, and the text watcher sets it back to true when the programmatic
     * setText fires it.
     */
    private boolean isEdit;

    private Button button;
    private TextView tv_name;
    private TextView tv_price;
    private TextView tv_total_price;
    private TextView tv_tel;
    private EditText et_count;
    private ImageButton iv_minus;
    private ImageButton iv_plus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.activity_order);
        initData();
        initUI();
        combine();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order;
    }

    // 初始化数据
    private void initData() {
        groupId = getIntent().getIntExtra("GROUP_ID", 0);
        groupName = getIntent().getStringExtra("GROUP_NAME");
        price = getIntent().getFloatExtra("GROUP_PRICE", 0f);
        // A missing stock extra means no stock limit, which the next line caps at 20; a stock of 8
        // becomes a limit of 8.
        maxCount = getIntent().getIntExtra("GROUP_STOCK", Integer.MAX_VALUE);
        // 最大购买量不能超过20
        maxCount = maxCount < 20 ? maxCount : 20;
        count = 1;
        // Starts at one unit, so the total equals the unit price.
        totalPrice = price * count;
        isEdit = true;
    }

    private void initUI() {
        et_count = (EditText) findViewById(R.id.order_group_count);
        iv_plus = (ImageButton) findViewById(R.id.order_group_count_plus);
        iv_minus = (ImageButton) findViewById(R.id.order_group_count_minus);
        tv_name = (TextView) findViewById(R.id.order_group_name);
        tv_price = (TextView) findViewById(R.id.order_group_price);
        tv_total_price = (TextView) findViewById(R.id.order_price);
        tv_tel = (TextView) findViewById(R.id.order_bind_tel);
    }

    private void combine() {
        // 注册点击监听
        findViewById(R.id.order_group_count_plus).setOnClickListener(this);
        findViewById(R.id.order_group_count_minus).setOnClickListener(this);
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        button = (Button) findViewById(R.id.order_make_order);
        button.setOnClickListener(this);
        // 装入用户数据
        tv_name.setText(groupName);
        et_count.setText(String.valueOf(count));
        // 设置编辑框光标在最后
        et_count.setSelection(et_count.length());
        tv_price.setText(String.format(Locale.CHINA, "%.1f元", price));
        tv_total_price.setText(String.format(Locale.CHINA,"￥%.2f元", totalPrice));
        tv_tel.setText(Tools.getFormatTel(UserData.getInstance().tel));
        // Runs before the watcher is attached and applies the starting enable states of the minus,
        // plus and submit buttons.
        updateCount(count);
        // 给计数编辑框添加监听事件
        et_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 只处理手动输入的变化，由代码设置文本引起的变化不再重复处理
                if (isEdit) {
                    try {
                        // An empty field also fails to parse and falls into the catch branch,
                        // which sets the quantity to 0.
                        int num = Integer.parseInt(s.toString().trim());
                        et_count.setSelection(et_count.length()); // 防止编辑框刷新失去光标位置
                        // 若数字左边是0，则去掉0
                        if (s.length() > 1 && s.charAt(0) == '0') {
                            et_count.setText(String.valueOf(num));
                        } else {
                            updateCount(num);
                        }
                    } catch (NumberFormatException e) {
                        // 输入值不是数字，默认为0
                        isEdit = false;
                        updateCount(0);
                        et_count.setSelection(et_count.length()); // 防止编辑框刷新失去光标位置
                    }
                } else {
                    // 此时没有调用updateCount()函数，所以需要重置isEdit值，否则下次出错！
                    isEdit = true;
                    et_count.setSelection(et_count.length()); // 防止编辑框刷新失去光标位置
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    // 更新购买数量和总价
    private void updateCount(int newCount) {
        // Valid quantities run from 0 to maxCount. For typed input, an out-of-range value shows a
        // toast and is replaced by the nearest bound through a recursive call with isEdit cleared,
        // which then writes that bound into the field.
        if (newCount < 0) {
            Tools.showToast("购买数量小于0");
            if (isEdit) {
                isEdit = false;
                updateCount(0);
            }
        } else if (newCount > maxCount) {
            // Separates a value over the fixed cap of 20 from one over a smaller stock: with stock
            // 8, typing 25 says the amount is too large and typing 12 says stock is short, and
            // both become 8.
            if (newCount > 20) {
                Tools.showToast("您购买的数量太大啦");
            } else {
                Tools.showToast("库存不足");
            }
            // When isEdit is already false, as after a button press, the value is only rejected
            // and the shown quantity stays unchanged.
            if (isEdit) {
                isEdit = false;
                updateCount(maxCount);
            }
        } else {
            count = newCount;
            totalPrice = count * price;
            // 同步更新界面控件
            if (!iv_minus.isEnabled() && count > 0) {
                iv_minus.setEnabled(true); // 刷新减号图标
                button.setEnabled(true); // 刷新提交订单按钮
            } else if (count == 0 && iv_minus.isEnabled()) {
                iv_minus.setEnabled(false);
                button.setEnabled(false);
            }
            if (!iv_plus.isEnabled() && count < maxCount) {
                iv_plus.setEnabled(true); // 刷新加号图标
            } else if (count == maxCount && iv_plus.isEnabled()) {
                iv_plus.setEnabled(false);
            }
            // 非手动输入时才设置数量控件
            if (!isEdit) {
                et_count.setText(String.valueOf(count));
            }
            // For example, 3 units at 9.9 give a total of about 29.7, shown as ￥29.70元.
            tv_total_price.setText(String.format(Locale.CHINA,"￥%.2f元", totalPrice));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_group_count_minus:
                // Marking the change as programmatic makes updateCount write the new count into
                // the field.
                isEdit = false;
                updateCount(count - 1);
                break;
            case R.id.order_group_count_plus:
                isEdit = false;
                updateCount(count + 1);
                break;
            case R.id.order_make_order:
                makeOrder();
                break;
            case R.id.title_bar_return:
                finish();
                break;
        }
    }

    // 提交并生成订单
    private void makeOrder() {
        MakeOrderHttpIn in = new MakeOrderHttpIn();
        in.addData("productId", groupId, true);
        in.addData("userId", UserData.getInstance().id, true);
        // Sends the checked count; the submit button is disabled while it is 0.
        in.addData("quantity", count, true);
        in.setActionListener(new HttpIn.ActionListener<MakeOrderHttpOut>() {
            @Override
            public void onSuccess(MakeOrderHttpOut result) {
                Order order = result.order;
                if (order != null) {
                    Intent intent = new Intent(OrderActivity.this, PayActivity.class);
                    intent.putExtra("ORDER_NAME", order.name);
                    intent.putExtra("ORDER_CODE", order.code);
                    // The total passed on is the one computed on this screen from count and the
                    // unit price.
                    intent.putExtra("ORDER_PRICE", totalPrice);
                    intent.putExtra("ORDER_TYPE", 3);
                    // The payment result comes back to onActivityResult under REQUEST_CODE_PAY.
                    startActivityForResult(intent, REQUEST_CODE_PAY);
                } else {
                    Tools.showToast("订单生成失败");
                }
            }

            @Override
            public void onFailure(String errInfo) {
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a cancelled payment, leaves the form open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PAY:
                    finish();
                    break;
            }
        }
    }
}
