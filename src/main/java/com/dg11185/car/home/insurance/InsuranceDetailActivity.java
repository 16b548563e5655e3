/*
 * Shows one car-insurance order, fetched by the order code passed in the launching intent, and
 * lets the user pay for it or re-quote it. onCreate reads the code, initData and initUI prepare
 * the shared date format and the section views, and combine wires the listeners and starts the
 * detail request. On success, combineData fills every section and stores the order in insOrder,
 * which the click handler, the date pickers and checkTaxDate later read and change. A single
 * SimpleDateFormat is re-patterned many times while the details are filled, and the pickers and
 * tax date reuse the pattern it holds at the end, so the order of those calls matters.
 * setEmptyView switches between a progress view, an error view and the detail layout.
 */
package com.dg11185.car.home.insurance;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.db.bean.City;
import com.dg11185.car.db.bean.InsKind;
import com.dg11185.car.db.bean.InsOrder;
import com.dg11185.car.db.dao.CityDao;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.car.InsCarPriceHttpIn;
import com.dg11185.car.net.car.InsCarPriceHttpOut;
import com.dg11185.car.net.car.InsOrderDetailHttpIn;
import com.dg11185.car.net.car.InsOrderDetailHttpOut;
import com.dg11185.car.net.mall.MallHttpIn;
import com.dg11185.car.util.ImageLoaderConfig;
import com.dg11185.car.util.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The activity is its own click listener, so every clickable view here is routed into one onClick
 * switch on the view id.
 */
public class InsuranceDetailActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    /**
     * Order number from the ORDER_CODE extra; it is the key of the detail request.
     */
    private String orderCode;
    /**
     * Set only in the detail request's success callback; the payment, re-quote and date-picker
     * paths read it and write the chosen dates back into it.
     */
    private InsOrder insOrder;
    /**
     * Six collapsible section bodies, indexed in the order initUI fills them; onClick toggles each
     * one from its matching section title.
     */
    private View[] views;

    /**
     * Spinner that setEmptyView shows while a request is running.
     */
    private View view_progress;
    /**
     * Error view that receives the failure text from the detail request.
     */
    private TextView view_empty;

    /**
     * One formatter shared by combineData, the pickers and checkTaxDate; its pattern changes as it
     * is used, so callers get whatever pattern was applied last.
     */
    private SimpleDateFormat sdf;
    private View view_detail;

    /**
     * Operation bar and its two payment buttons; the bar stays hidden unless the order state is 0
     * or -2.
     */
    private View view_opera;
    private Button btn_opera_pos;
    private Button btn_opera_web;

    /**
     * Kept as fields because the pickers and checkTaxDate rewrite these texts after combineData
     * has returned.
     */
    private TextView tv_commerce_date;
    private TextView tv_traffic_date;
    private TextView tv_tax_date;

    /**
     * Layout id handed to the base activity; the findViewById calls in onCreate run right after
     * super.onCreate.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_ins_order_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((TextView)findViewById(R.id.title_bar_title)).setText(R.string.activity_order_detail);

        // Without an order code there is nothing to request, so the screen closes before any view
        // setup. initData, initUI and combine run only in the else branch and in that order:
        // initUI fills the array that initData creates, and combine uses views that initUI found.
        orderCode = getIntent().getStringExtra("ORDER_CODE");
        if(orderCode == null) {
            Tools.showToast("无效订单");
            finish();
        } else {
            initData();
            initUI();
            combine();
        }
    }

    private void initData() {
        // Sized for the six section bodies assigned in initUI.
        views = new View[6];
        // Plain date pattern, used first for the order date; combineData re-patterns this same
        // instance afterwards.
        sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    }

    private void initUI() {
        view_detail = findViewById(R.id.layout_order_detail);
        view_progress = findViewById(R.id.progress_view);
        view_empty = (TextView) findViewById(R.id.empty_view);

        view_opera = findViewById(R.id.insurance_order_operator);
        btn_opera_pos = (Button) findViewById(R.id.insurance_pay_order_pos);
        btn_opera_web = (Button) findViewById(R.id.insurance_pay_order_web);

        // The indexes must match the onClick cases: 0 order info, 1 address, 2 owner, 3
        // policyholder, 4 insured, 5 kinds.
        views[0] = findViewById(R.id.insurance_order_info);
        views[1] = findViewById(R.id.insurance_order_address);
        views[2] = findViewById(R.id.insurance_order_owner);
        views[3] = findViewById(R.id.insurance_order_policyholder);
        views[4] = findViewById(R.id.insurance_order_insured);
        views[5] = findViewById(R.id.insurance_order_kind);
    }

    private void combine() {
        // Hidden until combineData knows the order state.
        view_opera.setVisibility(View.GONE);

        // The policyholder and insured titles are not wired here; combineData adds their listeners
        // only when those sections show separate people, and the date layouts get listeners only
        // for state -2.
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        findViewById(R.id.empty_view).setOnClickListener(this);
        findViewById(R.id.insurance_order_info_title).setOnClickListener(this);
        findViewById(R.id.insurance_order_address_title).setOnClickListener(this);
        findViewById(R.id.insurance_order_owner_title).setOnClickListener(this);
        findViewById(R.id.insurance_order_kind_title).setOnClickListener(this);

        // Shows the spinner while the detail request is in flight.
        setEmptyView(view_progress);
        gainNetData();
    }

    /**
     * Fills every section from the fetched order. It indexes insUsers directly at 0 to 3 and reads
     * insCompany, insCar, insQuote and insExpress without null checks. It also appends extra kind
     * entries to insQuote.insKindList through buildPrice before building the list adapter.
     */
    private void combineData(InsOrder insOrder) {
        ImageView iv_company_logo = (ImageView) findViewById(R.id.company_logo);
        TextView tv_car_license = (TextView) findViewById(R.id.car_license);
        TextView tv_quote_price = (TextView) findViewById(R.id.quoted_price);
        // Loads the company logo into the image view asynchronously.
        ImageLoader.getInstance().displayImage(insOrder.insCompany.logoUrl, iv_company_logo,
                ImageLoaderConfig.init(21).getDisplayImageOptions());
        tv_car_license.setText(insOrder.insCar.license);
        // Two decimals after a currency sign; for example, a price of 1234.5 shows as ￥1234.50.
        tv_quote_price.setText(String.format(Locale.CHINA, "￥%.2f", insOrder.insQuote.price));

        View view_company_tag = findViewById(R.id.layout_insurance_order_promotion);
        // A null or empty tag hides the whole promotion row instead of showing blank text.
        if(insOrder.insCompany.tag == null || insOrder.insCompany.tag.length() == 0) {
            view_company_tag.setVisibility(View.GONE);
        } else {
            TextView tv_company_tag = (TextView) findViewById(R.id.company_tag);
            tv_company_tag.setText(insOrder.insCompany.tag);
        }

        TextView tv_order_code = (TextView) findViewById(R.id.order_code);
        TextView tv_order_date = (TextView) findViewById(R.id.make_order_date);
        TextView tv_order_state = (TextView) findViewById(R.id.order_state);
        View view_commerce_layout = findViewById(R.id.commerce_order_code_layout);
        View view_traffic_layout = findViewById(R.id.traffic_order_code_layout);

        View view_progress_layout = findViewById(R.id.layout_insurance_order_status);
        TextView tv_progress_start = (TextView) findViewById(R.id.insurance_progress_start);
        TextView tv_progress_middle = (TextView) findViewById(R.id.insurance_progress_middle);
        TextView tv_progress_end = (TextView) findViewById(R.id.insurance_progress_end);
        TextView tv_failure_reason = (TextView) findViewById(R.id.insurance_failure_reason);

        View cardCodeLayout = findViewById(R.id.card_order_code_layout);
        TextView swipeCardNo = (TextView) findViewById(R.id.swipe_card_no);

        tv_order_code.setText(insOrder.orderNo);
        // The order date is formatted before the pattern changes. From here on, sdf carries
        // literal text. SimpleDateFormat treats only ASCII letters as pattern letters, so the
        // Chinese characters and the newline print unchanged above the date.
        tv_order_date.setText(sdf.format(insOrder.time));
        sdf.applyPattern("预约成功\nyyyy-MM-dd");
        // Type 2 orders get the progress strip, with the start step stamped with the order time; a
        // card payment number is shown only when one exists.
        if(insOrder.type == 2) {// 刷卡
            if(!TextUtils.isEmpty(insOrder.posPayNo)) {
                cardCodeLayout.setVisibility(View.VISIBLE);
                swipeCardNo.setText(insOrder.posPayNo);
            }

            view_progress_layout.setVisibility(View.VISIBLE);
            tv_progress_start.setText(sdf.format(insOrder.time));
        }

        // Each state sets the status label. States 0 and -2 also reveal the operation bar with the
        // web button retitled. States 4 to 7 fill the middle and end progress steps with the
        // review and confirm times and a tick or cross icon.
        switch (insOrder.state) {
            case 0:// 未支付
                tv_order_state.setText("未支付");
                btn_opera_web.setText("网上支付");
                view_opera.setVisibility(View.VISIBLE);
                btn_opera_web.setOnClickListener(this);
                // The POS button is made visible and clickable only when a POS payment number
                // exists.
                if(!TextUtils.isEmpty(insOrder.posPayNo)) {
                    btn_opera_pos.setVisibility(View.VISIBLE);
                    btn_opera_pos.setOnClickListener(this);
                }

                break;
            case -2:// 报价过期
                tv_order_state.setText("报价过期");
                btn_opera_web.setText("重新报价");
                view_opera.setVisibility(View.VISIBLE);
                btn_opera_web.setOnClickListener(this);
                // The effective dates become tappable only for an expired quote, which is the case
                // where re-quoting needs new dates.
                findViewById(R.id.insurance_commerce_datetime_layout).setOnClickListener(this);
                findViewById(R.id.insurance_traffic_datetime_layout).setOnClickListener(this);

                break;
            case 1://已支付
                tv_order_state.setText("已支付");
                findViewById(R.id.addressee_express_state).setVisibility(View.VISIBLE);

                break;
            case 2:// 已承保
                tv_order_state.setText("已承保");
                findViewById(R.id.addressee_express_state).setVisibility(View.VISIBLE);

                break;
            case 3:// 待核保
                tv_order_state.setText("待核保");

                break;
            case 4:// 待承保
                tv_order_state.setText("待承保");
                tv_progress_middle.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_progress_yes,0,0);
                // Each applyPattern in this switch swaps the literal step label while keeping the
                // date part; sdf is set to the effective-date pattern further down before the
                // pickers use it.
                sdf.applyPattern("核保成功\nyyyy-MM-dd");
                tv_progress_middle.setText(sdf.format(insOrder.reviewTime));

                break;
            case 5:// 已承保
                tv_order_state.setText("已承保");
                findViewById(R.id.addressee_express_state).setVisibility(View.VISIBLE);
                tv_progress_middle.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_progress_yes,0,0);
                sdf.applyPattern("核保成功\nyyyy-MM-dd");
                tv_progress_middle.setText(sdf.format(insOrder.reviewTime));
                tv_progress_end.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_progress_yes,0,0);
                sdf.applyPattern("承保成功\nyyyy-MM-dd");
                tv_progress_end.setText(sdf.format(insOrder.confirmTime));
                break;
            case 6:// 核保失败
                tv_order_state.setText("核保失败");
                tv_progress_middle.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_progress_no,0,0);
                sdf.applyPattern("核保失败\nyyyy-MM-dd");
                tv_progress_middle.setText(sdf.format(insOrder.reviewTime));
                tv_progress_end.setText("无法承保");
                tv_failure_reason.setVisibility(View.VISIBLE);
                tv_failure_reason.setText(String.format(Locale.CHINA, "原因：%s", insOrder.failureReason));
                break;
            case 7:// 承保失败
                tv_order_state.setText("承保失败");
                tv_progress_middle.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_progress_yes,0,0);
                sdf.applyPattern("核保成功\nyyyy-MM-dd");
                tv_progress_middle.setText(sdf.format(insOrder.reviewTime));
                tv_progress_end.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_progress_no,0,0);
                sdf.applyPattern("承保失败\nyyyy-MM-dd");
                tv_progress_end.setText(sdf.format(insOrder.confirmTime));
                tv_failure_reason.setVisibility(View.VISIBLE);
                tv_failure_reason.setText(String.format(Locale.CHINA, "原因：%s", insOrder.failureReason));
                break;
            default:
                tv_order_state.setText("无效单");
                break;
        }

        // Policy numbers are shown only for states 1, 2 and 5, and each row appears only if its
        // number is non-empty. For example, state 2 with only a traffic number shows that row and
        // hides the commerce row.
        if(insOrder.state != 1 && insOrder.state != 2 && insOrder.state != 5) {
            view_commerce_layout.setVisibility(View.GONE);
            view_traffic_layout.setVisibility(View.GONE);
        } else {// 已支付
            if (insOrder.trafficOrderNo != null && insOrder.trafficOrderNo.length() > 0) {
                TextView tv_traffic_order_code = (TextView) findViewById(R.id.traffic_order_code);
                tv_traffic_order_code.setText(insOrder.trafficOrderNo);
                view_traffic_layout.setVisibility(View.VISIBLE);
            } else {
                view_traffic_layout.setVisibility(View.GONE);
            }

            if (insOrder.commerceOrderNo != null && insOrder.commerceOrderNo.length() > 0) {
                TextView tv_commerce_order_code = (TextView) findViewById(R.id.commerce_order_code);
                tv_commerce_order_code.setText(insOrder.commerceOrderNo);
                view_commerce_layout.setVisibility(View.VISIBLE);
            } else {
                view_commerce_layout.setVisibility(View.GONE);
            }
        }

        TextView tv_addressee_name = (TextView) findViewById(R.id.addressee_name);
        TextView tv_addressee_tel = (TextView) findViewById(R.id.addressee_tel);
        TextView tv_addressee_address = (TextView) findViewById(R.id.addressee_address);
        // Index 0 of insUsers fills the delivery section.
        tv_addressee_name.setText(insOrder.insUsers[0].name);
        tv_addressee_tel.setText(insOrder.insUsers[0].tel);

        // Builds the address from region names in this order: the province; the city, only when
        // its code differs from the province code; the county, only when the lookup finds it; then
        // the street address.
        StringBuilder builder = new StringBuilder();
        builder.append(CityDao.getInstance().getCity(insOrder.insUsers[0].province).name);
        if(!insOrder.insUsers[0].province.equals(insOrder.insUsers[0].city)) { //省份
            builder.append(CityDao.getInstance().getCity(insOrder.insUsers[0].city).name);
        }
        City county = CityDao.getInstance().getCity(insOrder.insUsers[0].county);//获取不到，则是[市辖区]---》county无数据
        if(county !=null){
             builder.append(CityDao.getInstance().getCity(insOrder.insUsers[0].county).name);
            }

        builder.append(insOrder.insUsers[0].address);
        tv_addressee_address.setText(builder.toString());
        TextView tv_express_state = (TextView) findViewById(R.id.addressee_express_state_desc);
        tv_express_state.setText(insOrder.insExpress.getState());
        // The courier company and tracking number rows appear only once the express state is above
        // zero.
        if(insOrder.insExpress.state > 0) {
            findViewById(R.id.addressee_express_company).setVisibility(View.VISIBLE);
            findViewById(R.id.addressee_express_order).setVisibility(View.VISIBLE);
            TextView tv_addressee_company = (TextView) findViewById(R.id.addressee_express_company_name);
            TextView tv_addressee_order = (TextView) findViewById(R.id.addressee_express_order_code);
            tv_addressee_company.setText(insOrder.insExpress.company);
            tv_addressee_order.setText(insOrder.insExpress.orderNo);
        }

        TextView tv_user_name = (TextView) findViewById(R.id.owner_user_name);
        TextView tv_user_tel = (TextView) findViewById(R.id.owner_user_tel);
        TextView tv_user_email = (TextView) findViewById(R.id.owner_user_email);
        TextView tv_card_type = (TextView) findViewById(R.id.owner_card_type);
        TextView tv_card_code = (TextView) findViewById(R.id.owner_card_code);
        TextView tv_user_address = (TextView) findViewById(R.id.owner_user_address);
        // Index 3 fills the owner section; a blank email or address shows a placeholder instead of
        // empty text.
        tv_user_name.setText(insOrder.insUsers[3].name);
        tv_user_tel.setText(insOrder.insUsers[3].tel);
        if(insOrder.insUsers[3].email != null && insOrder.insUsers[3].email.length() > 0) {
            tv_user_email.setText(insOrder.insUsers[3].email);
        } else {
            tv_user_email.setText("暂无");
        }
        if(insOrder.insUsers[3].address != null && insOrder.insUsers[3].address.length() > 0) {
            tv_user_address.setText(insOrder.insUsers[3].address);
        } else {
            tv_user_address.setText("暂无");
        }
        tv_card_code.setText(insOrder.insUsers[3].cardCode);
        tv_card_type.setText(Tools.getCardType(insOrder.insUsers[3].cardType));

        // This is a reference comparison, not equals. Only when the policyholder is the very same
        // object as the owner does the compact layout replace the full one, retitled for the
        // policyholder. Otherwise the full section is filled and its title gets a click listener
        // that toggles views[3].
        if(insOrder.insUsers[1] == insOrder.insUsers[3]) {
            View rootView = findViewById(R.id.layout_insurance_order_policyholder);
            findViewById(R.id.layout_insurance_order_policyholder0).setVisibility(View.GONE);
            rootView.setVisibility(View.VISIBLE);
            TextView tv_view_title = (TextView) rootView.findViewById(R.id.layout_insurance_order_title);
            tv_view_title.setText("投保人信息");
        } else {
            findViewById(R.id.layout_insurance_order_policyholder).setVisibility(View.GONE);
            findViewById(R.id.layout_insurance_order_policyholder0).setVisibility(View.VISIBLE);
            findViewById(R.id.insurance_order_policyholder_title).setOnClickListener(this);

            TextView tv_user_name1 = (TextView) findViewById(R.id.policyholder_user_name);
            TextView tv_card_type1 = (TextView) findViewById(R.id.policyholder_card_type);
            TextView tv_card_code1 = (TextView) findViewById(R.id.policyholder_card_code);
            TextView tv_user_tel1 = (TextView) findViewById(R.id.policyholder_user_tel);
            TextView tv_user_address1 = (TextView) findViewById(R.id.policyholder_user_address);
            TextView tv_user_email1 = (TextView) findViewById(R.id.policyholder_user_email);

            tv_user_name1.setText(insOrder.insUsers[1].name);
            tv_user_tel1.setText(insOrder.insUsers[1].tel);
            tv_card_code1.setText(insOrder.insUsers[1].cardCode);
            tv_user_address1.setText(insOrder.insUsers[1].address);
            tv_card_type1.setText(Tools.getCardType(insOrder.insUsers[1].cardType));
            if(insOrder.insUsers[1].email != null && insOrder.insUsers[1].email.length() > 0) {
                tv_user_email1.setText(insOrder.insUsers[1].email);
            } else {
                tv_user_email1.setText("暂无");
            }
        }

        // Same reference test for the insured person at index 2, whose title toggles views[4].
        if(insOrder.insUsers[2] == insOrder.insUsers[3]) {
            View rootView = findViewById(R.id.layout_insurance_order_insured);
            findViewById(R.id.layout_insurance_order_insured0).setVisibility(View.GONE);
            rootView.setVisibility(View.VISIBLE);
            TextView tv_view_title = (TextView) rootView.findViewById(R.id.layout_insurance_order_title);
            tv_view_title.setText("被保人信息");
        } else {
            findViewById(R.id.layout_insurance_order_insured).setVisibility(View.GONE);
            findViewById(R.id.layout_insurance_order_insured0).setVisibility(View.VISIBLE);
            findViewById(R.id.insurance_order_insured_title).setOnClickListener(this);

            TextView tv_user_name1 = (TextView) findViewById(R.id.insured_user_name);
            TextView tv_user_tel1 = (TextView) findViewById(R.id.insured_user_tel);
            TextView tv_card_type1 = (TextView) findViewById(R.id.insured_card_type);
            TextView tv_card_code1 = (TextView) findViewById(R.id.insured_card_code);
            TextView tv_user_address1 = (TextView) findViewById(R.id.insured_user_address);

            tv_user_name1.setText(insOrder.insUsers[2].name);
            tv_user_tel1.setText(insOrder.insUsers[2].tel);
            tv_card_code1.setText(insOrder.insUsers[2].cardCode);
            tv_card_type1.setText(Tools.getCardType(insOrder.insUsers[2].cardType));
            tv_user_address1.setText(insOrder.insUsers[2].address);
        }

        TextView tv_city = (TextView) findViewById(R.id.insurance_car_city);
        TextView tv_commerce_price = (TextView) findViewById(R.id.insurance_commerce_price);
        tv_commerce_date = (TextView) findViewById(R.id.insurance_commerce_datetime);
        TextView tv_traffic_price = (TextView) findViewById(R.id.insurance_traffic_price);
        tv_traffic_date = (TextView) findViewById(R.id.insurance_traffic_datetime);
        TextView tv_tax_price = (TextView) findViewById(R.id.insurance_tax_price);
        tv_tax_date = (TextView) findViewById(R.id.insurance_tax_datetime);

        TextView tv_total_org = (TextView) findViewById(R.id.insurance_quoted_total_org);
        TextView tv_total = (TextView) findViewById(R.id.insurance_quoted_total);
        ListView lv_price_detail = (ListView) findViewById(R.id.quoted_price_detail);
        TextView tv_title_org_price = (TextView) findViewById(R.id.item_title_org_price);
        TextView tv_title_price = (TextView) findViewById(R.id.item_title_price);

        City city;
        // Chooses the city lookup key by the length of areaNum. Fifteen characters use the first
        // 10, and five use it whole. Any other length reads the first five characters as a number
        // and looks up that prefix when it is below 5, otherwise the full value. For example, a
        // 10-character value starting 00003 looks up 00003. A value shorter than five characters,
        // or with a non-digit prefix, throws in substring or parseInt.
        if(insOrder.areaNum.length() == 15) {
            city = CityDao.getInstance().getCity(insOrder.areaNum.substring(0,10));
        } else if(insOrder.areaNum.length() == 5){
            city = CityDao.getInstance().getCity(insOrder.areaNum);
        } else {
            String province = insOrder.areaNum.substring(0, 5);
            if (Integer.parseInt(province) < 5) {
                city = CityDao.getInstance().getCity(province);
            } else {
                city = CityDao.getInstance().getCity(insOrder.areaNum);
            }
        }
        tv_city.setText(String.format("%s", city.name));

        // A fee that is zero or negative hides its whole row through injectPrice.
        injectPrice(tv_commerce_price, insOrder.insQuote.commerceFee);
        injectPrice(tv_traffic_price, insOrder.insQuote.trafficFee);
        injectPrice(tv_tax_price, insOrder.insQuote.taxFee);
        tv_total_org.setText(String.format(Locale.CHINA, "%.2f", insOrder.insQuote.orgPrice));
        tv_total.setText(String.format(Locale.CHINA, "%.2f", insOrder.insQuote.price));
        // quotedType 2 drops the original-price column title and total, leaving a single price
        // column.
        if(insOrder.insCompany.quotedType == 2) {
            tv_title_org_price.setVisibility(View.GONE);
            tv_title_price.setText("价格");
            tv_total_org.setVisibility(View.GONE);
        }

        // sdf keeps this pattern after combineData returns, and checkTaxDate and the picker
        // callback format with it. It prints the month unpadded and the day padded to two digits,
        // with literal text around them.
        sdf.applyPattern("M月dd日起生效");
        tv_commerce_date.setText(sdf.format(insOrder.commerceValidTime));
        tv_traffic_date.setText(sdf.format(insOrder.trafficValidTime));
        checkTaxDate();

        // Appends the traffic and tax entries before the adapter is built, so the list shows them
        // with the other kinds; the adapter's flag is true only for quotedType 1.
        buildPrice(insOrder);
        QuotedDetailAdapter adapter;
        lv_price_detail.setAdapter(adapter = new QuotedDetailAdapter(this, insOrder.insQuote.insKindList, insOrder.insCompany.quotedType == 1));
    }

    /**
     * Shows the price, or hides the view that directly contains the TextView when the price is not
     * positive, so the TextView must sit directly inside the row to be hidden.
     */
    private void injectPrice(TextView textView, float price) {
        if(price > 0) {
            textView.setText(String.format(Locale.CHINA, "￥%.2f", price));
        } else {
            ((View)textView.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Posts the detail request keyed by orderNo. On success, insOrder is stored before combineData
     * runs, so later clicks see the same object, and then the details are revealed. On failure,
     * the error text goes to both a toast and the error view.
     */
    private void gainNetData() {
        InsOrderDetailHttpIn in = new InsOrderDetailHttpIn();
        in.addData("orderNo", orderCode, true);
        in.setActionListener(new HttpIn.ActionListener<InsOrderDetailHttpOut>(){
            @Override
            public void onSuccess(InsOrderDetailHttpOut result) {
                insOrder = result.order;
                combineData(result.order);
                setEmptyView(null);
            }

            @Override
            public void onFailure(String errInfo) {
                Tools.showToast(errInfo);
                view_empty.setText(errInfo);
                setEmptyView(view_empty);
            }
        });
        HttpClient.post(in);
    }

    /**
     * Three display states: the error view, the spinner, or, for null or any other view, neither
     * of them with the detail layout shown. The detail layout is never hidden here, so once it is
     * shown it stays visible under later spinner calls, as in reQuotedPrice.
     */
    private void setEmptyView(View view) {
        if(view == view_empty) {
            view_empty.setVisibility(View.VISIBLE);
            view_progress.setVisibility(View.GONE);
        } else if(view == view_progress) {
            view_empty.setVisibility(View.GONE);
            view_progress.setVisibility(View.VISIBLE);
        } else {
            view_empty.setVisibility(View.GONE);
            view_progress.setVisibility(View.GONE);
            view_detail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds a traffic entry with type 1 when its fee or its original fee is positive, and a tax
     * entry with type 4 on the same rule; insPrice is zero for both. The entries go into the
     * order's own list, so each call appends new ones.
     */
    private void buildPrice(InsOrder insOrder) {
        if(insOrder.insQuote.trafficFee > 0 || insOrder.insQuote.trafficOrgFee > 0) { //交强险
            InsKind insKind = new InsKind();
            insKind.name = "交强险";
            insKind.type = 1;
            insKind.insPrice = 0;
            insKind.price = insOrder.insQuote.trafficFee;
            insKind.orgPrice = insOrder.insQuote.trafficOrgFee;
            insOrder.insQuote.insKindList.add(insKind);
        }

        if(insOrder.insQuote.taxFee > 0 || insOrder.insQuote.taxOrgFee > 0) {
            InsKind insKind = new InsKind();
            insKind.name = "车船税";
            insKind.type = 4;
            insKind.insPrice = 0;
            insKind.price = insOrder.insQuote.taxFee;
            insKind.orgPrice = insOrder.insQuote.taxOrgFee;
            insOrder.insQuote.insKindList.add(insKind);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.insurance_commerce_datetime_layout:
                iosDatePicker(tv_commerce_date, true);
                break;
            case R.id.insurance_traffic_datetime_layout:
                iosDatePicker(tv_traffic_date, false);
                break;
            // Each section title is a CheckedTextView; its checked state after toggling decides
            // whether its body in views is shown or gone.
            case R.id.insurance_order_info_title:
                CheckedTextView ctv = (CheckedTextView) v;
                ctv.toggle();
                if(ctv.isChecked()) {
                    views[0].setVisibility(View.VISIBLE);
                } else {
                    views[0].setVisibility(View.GONE);
                }
                break;
            case R.id.insurance_order_address_title:
                ctv = (CheckedTextView) v;
                ctv.toggle();
                if(ctv.isChecked()) {
                    views[1].setVisibility(View.VISIBLE);
                } else {
                    views[1].setVisibility(View.GONE);
                }
                break;
            case R.id.insurance_order_owner_title:
                ctv = (CheckedTextView) v;
                ctv.toggle();
                if(ctv.isChecked()) {
                    views[2].setVisibility(View.VISIBLE);
                } else {
                    views[2].setVisibility(View.GONE);
                }
                break;
            case R.id.insurance_order_policyholder_title:
                ctv = (CheckedTextView) v;
                ctv.toggle();
                if(ctv.isChecked()) {
                    views[3].setVisibility(View.VISIBLE);
                } else {
                    views[3].setVisibility(View.GONE);
                }
                break;
            case R.id.insurance_order_insured_title:
                ctv = (CheckedTextView) v;
                ctv.toggle();
                if(ctv.isChecked()) {
                    views[4].setVisibility(View.VISIBLE);
                } else {
                    views[4].setVisibility(View.GONE);
                }
                break;
            case R.id.insurance_order_kind_title:
                ctv = (CheckedTextView) v;
                ctv.toggle();
                if(ctv.isChecked()) {
                    views[5].setVisibility(View.VISIBLE);
                } else {
                    views[5].setVisibility(View.GONE);
                }
                break;
            case R.id.insurance_pay_order_web:
                // Web payment opens only for unpaid orders whose company quotedType is 1. The
                // payment URL comes from a mall request carrying the order number and the company
                // short name, and the quote scope is passed on as well.
                if(insOrder.state == 0) {
                    if(insOrder.insCompany.quotedType == 1) {
                        Intent intent = new Intent(this, WebPayActivity.class);

                        MallHttpIn in = new MallHttpIn();
                        in.setMethodName("insurance/toOrdPayPage.do");
                        in.addData("orderNo", insOrder.orderNo, true);
                        in.addData("insrncComp", insOrder.insCompany.shortName, true);

                        intent.putExtra("company_name", insOrder.insCompany.shortName);
                        intent.putExtra("order_no", insOrder.orderNo);
                        intent.putExtra("web_url", in.getFullUrl());
                        intent.putExtra("quote_scope", insOrder.quoteScope);
                        startActivity(intent);
                    } else {
                        Tools.showToast("暂不支持该类型支付");
                    }
                } else if(insOrder.state == -2) {
                    switch (insOrder.quoteScope) {
                        case "A":
                            if(insOrder.commerceValidTime < System.currentTimeMillis()) {
                                Tools.showToast("商业险生效日期无效，请重新选择");
                                iosDatePicker(tv_commerce_date, true);
                                return;
                            } else if(insOrder.trafficValidTime < System.currentTimeMillis()) {
                                Tools.showToast("交强险生效日期无效，请重新选择");
                                iosDatePicker(tv_traffic_date, false);
                                return;
                            }
                            break;
                        case "B":
                            if(insOrder.commerceValidTime < System.currentTimeMillis()) {
                                Tools.showToast("商业险生效日期无效，请重新选择");
                                iosDatePicker(tv_commerce_date, true);
                                return;
                            } else if(insOrder.trafficValidTime < System.currentTimeMillis()) {
                                // For example, a future commerce date with a past traffic date
                                // leaves both dates equal to the commerce date.
                                insOrder.trafficValidTime = insOrder.commerceValidTime;
                            }
                            break;
                        case "F":
                            if(insOrder.trafficValidTime < System.currentTimeMillis()) {
                                Tools.showToast("交强险生效日期无效，请重新选择");
                                iosDatePicker(tv_traffic_date, false);
                                return;
                            } else if(insOrder.commerceValidTime < System.currentTimeMillis()) {
                                insOrder.commerceValidTime = insOrder.trafficValidTime;
                            }
                            break;
                        default:
                            break;
                    }

                    // Reached only after the scope checks pass, so the new quote receives dates
                    // that are not in the past.
                    reQuotedPrice(insOrder.insQuote.quoteCode);
                } else {
                    Tools.showToast("正在开发中...");
                }
                break;
            case R.id.insurance_pay_order_pos:
                // Same rule as the web path: only unpaid orders with quotedType 1 open the POS
                // screen, and the POS payment number is passed along.
                if(insOrder.state == 0) {
                    if(insOrder.insCompany.quotedType == 1) {
                        Intent intent = new Intent(this, PosPayActivity.class);
                        intent.putExtra("company_name", insOrder.insCompany.shortName);
                        intent.putExtra("order_no", insOrder.orderNo);
                        intent.putExtra("pos_pay_no", insOrder.posPayNo);
                        intent.putExtra("quote_scope", insOrder.quoteScope);
                        startActivity(intent);
                    } else {
                        Tools.showToast("暂不支持该类型支付");
                    }
                }
                break;
        }
    }

    /**
     * Disables the web button and shows the spinner while the new quote request runs, and
     * re-enables the button on either outcome. setEmptyView(null) reveals the details again in
     * both callbacks.
     */
    private void reQuotedPrice(String quoteOrderNum) {
        btn_opera_web.setEnabled(false);
        setEmptyView(view_progress);

        InsCarPriceHttpIn in = new InsCarPriceHttpIn();
        in.addData("quoteOrdNo", quoteOrderNum, true);
        in.setActionListener(new HttpIn.ActionListener<InsCarPriceHttpOut>(){
            @Override
            public void onSuccess(InsCarPriceHttpOut result) {
                btn_opera_web.setEnabled(true);
                setEmptyView(null);
                Intent intent = new Intent(InsuranceDetailActivity.this, QuotedPriceActivity.class);
                // Copies the chosen effective dates from insOrder into the returned insurance
                // before it is handed to the quote screen.
                result.insurance.commerceTime = insOrder.commerceValidTime;
                result.insurance.trafficTime = insOrder.trafficValidTime;
                intent.putExtra("INSURANCE", result.insurance);
                startActivity(intent);
            }

            @Override
            public void onFailure(String errInfo) {
                btn_opera_web.setEnabled(true);
                setEmptyView(null);
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    /**
     * Native date dialog that works on the invalid-time fields rather than the valid-time ones; a
     * stored zero is replaced with now before the dialog is seeded with it.
     */
    private void pickDate(final TextView textView, final boolean isCommerce) {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        if(isCommerce) {
            if(insOrder.commerceInvalidTime == 0) {
                insOrder.commerceInvalidTime = System.currentTimeMillis();
            }
            c.setTime(new Date(insOrder.commerceInvalidTime));
        } else {
            if(insOrder.trafficInvalidTime == 0){
                insOrder.trafficInvalidTime = System.currentTimeMillis();
            }
            c.setTime(new Date(insOrder.trafficInvalidTime));
        }

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based, so 1 is added; for example, monthOfYear 2 and
                // day 5 give month 3 and day 5 in the label. The text is then parsed back with
                // sdf, and a ParseException stores the current time instead.
                String date = String.format(Locale.CHINA, "%d月%d日起生效", monthOfYear + 1, dayOfMonth);
                textView.setText(date);
                if(isCommerce) {
                    try {
                        insOrder.commerceInvalidTime = sdf.parse(date).getTime();
                    } catch (ParseException e) {
                        insOrder.commerceInvalidTime = System.currentTimeMillis();
                    }
                } else {
                    // A traffic date change also copies the same label to the tax date.
                    tv_tax_date.setText(date);
                    try {
                        insOrder.trafficInvalidTime = sdf.parse(date).getTime();
                    } catch (ParseException e) {
                        insOrder.trafficInvalidTime = System.currentTimeMillis();
                    }
                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        long curTime = System.currentTimeMillis();
        // 3600 * 1000 * 23 is 82,800,000 ms, or 23 hours, which fits in int arithmetic. The
        // maximum uses a long literal because 90 days is 7,776,000,000 ms, which is beyond int
        // range.
        dialog.getDatePicker().setMinDate(curTime +  3600 * 1000 * 23);
        dialog.getDatePicker().setMaxDate(curTime +  3600L * 1000 * 24 * 30 * 3);
        dialog.show();
    }

    /**
     * Wheel-style picker for the commerce or traffic effective date, seeded with the stored date;
     * a stored zero is first overwritten with now.
     */
    private void iosDatePicker(final TextView textView, final boolean isCommerce) {
        TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);//选择器初始化
        if(isCommerce)
            pvTime.setTitle("商业险生效日期");
        else
            pvTime.setTitle("交强险生效日期");
        // The L keeps 7,776,000,000 ms (90 days) from overflowing int; the one-day minimum of
        // 86,400,000 ms fits in int.
        pvTime.setMaxDate(3600L * 1000 * 24 * 30 * 3 + System.currentTimeMillis());
        pvTime.setMinDate(24 * 3600 * 1000 + System.currentTimeMillis());

        if(isCommerce) {
            if(insOrder.commerceValidTime == 0) {
                insOrder.commerceValidTime = System.currentTimeMillis();
            }
            pvTime.setTime(new Date(insOrder.commerceValidTime));
        } else {
            if(insOrder.trafficValidTime == 0){
                insOrder.trafficValidTime = System.currentTimeMillis();
            }
            pvTime.setTime(new Date(insOrder.trafficValidTime));
        }

        pvTime.setCyclic(false);//循环
        pvTime.setCancelable(true);//可取消

        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Rechecks the range when the choice is made, against the time at that moment: a
                // date before now or more than 90 days ahead is rejected with a toast and nothing
                // is stored.
                if(date.getTime()< System.currentTimeMillis() || date.getTime()> System.currentTimeMillis()+3600L * 1000 * 24 * 30 * 3){
                    Tools.showToast("请选择今后三个月内的日期");
                    return;
                }
                // Formats with whatever pattern sdf holds, the effective-date pattern after
                // combineData, then stores the time and refreshes the tax date, which depends on
                // both dates.
                textView.setText(sdf.format(date));
                if (isCommerce) {
                    insOrder.commerceValidTime = date.getTime();
                } else {
                    insOrder.trafficValidTime = date.getTime();
                }
                checkTaxDate();
            }
        });
        pvTime.show();
    }

    /**
     * The tax date follows the traffic date when the commerce fee is exactly zero, the commerce
     * date when the traffic fee is zero, and otherwise the earlier of the two. For example,
     * traffic on day 3 and commerce on day 5 shows day 3's label.
     */
    private void checkTaxDate()
    {
        if (insOrder.insQuote.commerceFee==0){
            tv_tax_date.setText(sdf.format(insOrder.trafficValidTime));
        }else if(insOrder.insQuote.trafficFee==0){
            tv_tax_date.setText(sdf.format(insOrder.commerceValidTime));
        }else {
            tv_tax_date.setText(sdf.format(insOrder.trafficValidTime < insOrder.commerceValidTime ? insOrder.trafficValidTime : insOrder.commerceValidTime));
        }
    }

}
