/*
 * Shows the confirmation screen for an insurance order and sends the user to one of two payment
 * screens. onCreate reads the quote, insurance data and order numbers from the launching intent,
 * then fills the price and date rows and wires the buttons. The UI steps are skipped once a
 * missing extra has made the activity finish. The web button builds a payment-page URL from the
 * order number and the company short name and opens WebPayActivity, while the POS button hands the
 * POS pay number to PosPayActivity. Both screens receive the company name, order number and quote
 * scope.
 */
package com.dg11185.car.home.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.db.bean.City;
import com.dg11185.car.db.bean.InsPrice;
import com.dg11185.car.db.bean.Insurance;
import com.dg11185.car.db.dao.CityDao;
import com.dg11185.car.net.mall.MallHttpIn;
import com.dg11185.car.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 保险购买
 */
public class InsuranceConfirmActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    private Button btn_order_web, btn_order_pos;  // 网络支付, POS支付
    private View view_progress;

    private String orderNo; //  保险订单编号
    private String posPayNo;
    private InsPrice insPrice;
    private Insurance insurance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.activity_insurance_order);  // 保险购买
        // initData may call finish() when a required extra is missing; the isFinishing check keeps
        // initUI and combine, which dereference insPrice and insurance, from running on null data.
        initData();
        if (isFinishing()) {
            return;
        }
        initUI();
        combine();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ins_confirm;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        insPrice = getIntent().getParcelableExtra("QUOTED_PRICE");
        insurance = getIntent().getParcelableExtra("INSURANCE");
        orderNo = getIntent().getStringExtra("ORDER_NO");
        // posPayNo is optional: when it is absent or empty, combine hides the POS button.
        posPayNo = getIntent().getStringExtra("POS_PAY_NO");

        // The POS pay number is not part of this check, since only the POS path uses it.
        if (insPrice == null || insurance == null || orderNo == null) {
            Tools.showToast("数据错误");
            finish();
        }
    }

    private void initUI() {
        btn_order_web = (Button) findViewById(R.id.insurance_pay_order_web);
        btn_order_pos = (Button) findViewById(R.id.insurance_pay_order_pos);
        view_progress = findViewById(R.id.progress_view);

        TextView tv_license = (TextView) findViewById(R.id.car_license);                      // 车牌
        TextView tv_city = (TextView) findViewById(R.id.insurance_car_city);                  // 上牌城市
        TextView tv_commerce_price = (TextView) findViewById(R.id.insurance_commerce_price);  // 商业险价格
        TextView tv_commerce_date = (TextView) findViewById(R.id.insurance_commerce_datetime);    // 商业险起保日期
        TextView tv_traffic_price = (TextView) findViewById(R.id.insurance_traffic_price);        // 交强险价格
        TextView tv_traffic_date = (TextView) findViewById(R.id.insurance_traffic_datetime);      // 交强险起保日期
        TextView tv_tax_price = (TextView) findViewById(R.id.insurance_tax_price);            // 车船税价格
        TextView tv_tax_date = (TextView) findViewById(R.id.insurance_tax_datetime);          // 车船税起保日期
        TextView tv_total_price = (TextView) findViewById(R.id.insurance_total_price);        // 保险总价

        View v_commerce = findViewById(R.id.insurance_commerce_layout);
        View v_traffic = findViewById(R.id.insurance_traffic_layout);
        View v_tax = findViewById(R.id.insurance_tax_layout);

        tv_license.setText(insurance.license);

        // The registration-city code is chosen by its length: a 15-character code is looked up by
        // its first 10 characters and a 5-character code as it is. Any other length is looked up
        // by its first 5 characters when they parse to a number below 5, otherwise by the whole
        // code; for example a prefix "00003" parses to 3, so that prefix alone is looked up.
        City city;
        if (insurance.carCity.length() == 15) {
            city = CityDao.getInstance().getCity(insurance.carCity.substring(0, 10));
        } else if (insurance.carCity.length() == 5) {
            city = CityDao.getInstance().getCity(insurance.carCity);
        } else {
            String province = insurance.carCity.substring(0, 5);
            if (Integer.parseInt(province) < 5) {
                city = CityDao.getInstance().getCity(province);
            } else {
                city = CityDao.getInstance().getCity(insurance.carCity);
            }
        }
        tv_city.setText(String.format("%s", city.name));

        // Fees are shown with two decimals under the Chinese locale, e.g. a fee of 1234.5 becomes
        // "￥1234.50".
        tv_commerce_price.setText(String.format(Locale.CHINA, "￥%.2f", insPrice.commerceFee));
        tv_traffic_price.setText(String.format(Locale.CHINA, "￥%.2f", insPrice.trafficFee));
        // 车船税单独列出来
        tv_tax_price.setText(String.format(Locale.CHINA, "￥%.2f", insPrice.taxFee));
        tv_total_price.setText(String.format(Locale.CHINA, "￥%.2f", insPrice.price));

        // A fee of exactly zero means that part is not bought, so its whole row, price and start
        // date together, is hidden.
        if (insPrice.commerceFee == 0) {
            v_commerce.setVisibility(View.GONE);
        }
        if (insPrice.trafficFee == 0) {
            v_traffic.setVisibility(View.GONE);
        }
        if (insPrice.taxFee == 0) {
            v_tax.setVisibility(View.GONE);
        }

        // The pattern gives an unpadded month and a two-digit day followed by the effective-date
        // suffix, e.g. March 5 formats as "3月05日起生效".
        SimpleDateFormat sdf = new SimpleDateFormat("M月dd日起生效", Locale.CHINA);
        tv_commerce_date.setText(sdf.format(insurance.commerceTime));
        tv_traffic_date.setText(sdf.format(insurance.trafficTime));
        tv_tax_date.setText(sdf.format(insurance.trafficTime));
    }

    private void combine(){
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        btn_order_web.setOnClickListener(this);  // 网络支付
        btn_order_pos.setOnClickListener(this);  // POS

        // quotedType 1 labels the web button as an immediate purchase; any other value labels it
        // as a reservation.
        if (insPrice.quotedType == 1) {   // 即时支付、预约支付
            btn_order_web.setText("立即购买");
            btn_order_pos.setVisibility(View.VISIBLE);
        } else {
            btn_order_web.setText("预约购买");
            btn_order_pos.setVisibility(View.GONE);
        }

        // The progress view is hidden once the screen has been filled from the intent data.
        view_progress.setVisibility(View.GONE);

        // This check runs after the quotedType branch and overrides its visibility choice, so the
        // POS button ends up visible exactly when a non-empty POS pay number was passed in.
        if (TextUtils.isEmpty(posPayNo)) {
            btn_order_pos.setVisibility(View.GONE);
        } else {
            btn_order_pos.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.insurance_pay_order_web:  // 网络支付
                payOrderByWeb(orderNo);
                break;
            case R.id.insurance_pay_order_pos:  // POS支付
                payOrderByPOS(orderNo);
                break;
            case R.id.title_bar_return:         // 返回
                finish();
                break;
        }
    }

    /**
     * MallHttpIn builds the payment-page URL from the method path plus the order number and
     * company short name; the order number and company are also passed as separate extras.
     */
    private void payOrderByWeb(String orderNo) {
        Intent intent = new Intent(this, WebPayActivity.class);
        MallHttpIn in = new MallHttpIn();
        in.setMethodName("insurance/toOrdPayPage.do");
        in.addData("orderNo", orderNo, true);
        in.addData("insrncComp", insPrice.shortName, true);  // 保险公司缩略名
        intent.putExtra("company_name", insPrice.shortName);
        intent.putExtra("order_no", orderNo);
        intent.putExtra("web_url", in.getFullUrl());
        intent.putExtra("quote_scope", insurance.quoteScope);
        startActivity(intent);
    }

    /**
     * Unlike the web path, no URL is built here; PosPayActivity receives the POS pay number to
     * display.
     */
    private void payOrderByPOS(String orderNo) {
        Intent intent = new Intent(this, PosPayActivity.class);
        intent.putExtra("company_name", insPrice.shortName);
        intent.putExtra("order_no", orderNo);
        intent.putExtra("pos_pay_no", posPayNo);
        intent.putExtra("quote_scope", insurance.quoteScope);
        startActivity(intent);
    }
}
