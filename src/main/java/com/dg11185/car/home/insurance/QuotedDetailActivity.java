/*
 * Shows one insurance quote in detail: the company, prices, validity, the car's city and plate,
 * the policy start dates and a list of prices by insurance kind. The quote and insurance info
 * either arrive together as intent extras or are fetched from the network by a quote id; both
 * paths end in initContentUi, which fills the views and then calls buildPrice to feed
 * QuotedDetailAdapter. The insurance and insPrice fields are shared state: the date picker writes
 * start times into insurance, and onClick checks those times before passing insurance on to the
 * order, re-quote or insurance-info screens. setEmptyView switches the screen between a progress
 * view, error text and the content.
 */
package com.dg11185.car.home.insurance;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.db.bean.City;
import com.dg11185.car.db.bean.InsKind;
import com.dg11185.car.db.bean.InsPrice;
import com.dg11185.car.db.bean.Insurance;
import com.dg11185.car.db.dao.CityDao;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.car.InsCarPriceHttpIn;
import com.dg11185.car.net.car.InsCarPriceHttpOut;
import com.dg11185.car.net.car.InsQuotedInHttpIn;
import com.dg11185.car.net.car.InsQuotedInHttpOut;
import com.dg11185.car.util.ImageLoaderConfig;
import com.dg11185.car.util.ImageShowListener;
import com.dg11185.car.util.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 保险报价详情
 */
public class QuotedDetailActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    /**
     * Only one of these is shown at a time, chosen by setEmptyView.
     */
    private View view_content;
    private View view_progress;
    private TextView view_empty;

    private ListView lv_price_detail;
    private TextView tv_commerce_datetime;
    private TextView tv_traffic_datetime;
    private Button btn_opera_primary;

    private InsPrice insPrice; // 一个保险报价
    private Insurance insurance; // 保险信息
    /**
     * Holds the INSURANCE_ID extra at first, but is replaced by insPrice.orderCode when the quote
     * itself arrives as an extra; initContentUi then uses it to decide whether an expired quote
     * offers "重新报价" or is disabled.
     */
    private String insuranceId; // 保险id
    /**
     * Set only in init: false when both objects come as extras, true when they are fetched by id,
     * and it controls whether the alter-plan button appears.
     */
    private boolean needAlterPlan; // 是否可替换方案，需要判断改报价是否和车辆信息、投保信息对应
    /**
     * Shared by initContentUi and the date-picker callback to render times as yyyy-MM-dd.
     */
    private SimpleDateFormat sdf;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ins_quoted_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((TextView)findViewById(R.id.title_bar_title)).setText(R.string.activity_insurance_quoted_detail);

        init();
    }

    private void init() {
        sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        findViewById(R.id.title_bar_return).setOnClickListener(this);
        view_content = findViewById(R.id.content_view);
        view_progress = findViewById(R.id.progress_view);
        view_empty = (TextView)findViewById(R.id.empty_view);

        // 获取基础数据，有报价信息则直接显示，否则联网获取
        insPrice = getIntent().getParcelableExtra("QUOTED_PRICE");
        insurance = getIntent().getParcelableExtra("INSURANCE");
        insuranceId = getIntent().getStringExtra("INSURANCE_ID");
        // Both extras must be present to skip the network; if only one is passed and there is no
        // usable id, the screen shows a toast and closes.
        if (insPrice != null && insurance != null) {
            needAlterPlan = false;
            // Replacing the id here means the expired-quote branch in initContentUi depends on the
            // quote's own orderCode rather than on any INSURANCE_ID extra.
            insuranceId = insPrice.orderCode;
            // The content is filled before setEmptyView(null) makes it visible, so the user never
            // sees unpopulated views.
            initContentUi(insurance, insPrice);
            setEmptyView(null);
        } else if (insuranceId != null && insuranceId.length() > 0) {
            needAlterPlan = true;
            initDataFromNet(insuranceId); // 根据insuranceId获取下insPrice和insurance
        } else {
            Tools.showToast("数据错误");
            finish();
        }
    }

    private void initDataFromNet(String insuranceId) {
        // The progress view is shown before the request is posted, so the screen shows a loading
        // state while it waits.
        setEmptyView(view_progress);
        InsCarPriceHttpIn in = new InsCarPriceHttpIn();
        // The id is sent under the key quoteParamId; the third argument is passed through to
        // HttpIn as given.
        in.addData("quoteParamId", insuranceId, true);
        in.setActionListener(new HttpIn.ActionListener<InsCarPriceHttpOut>() {
            @Override
            public void onSuccess(InsCarPriceHttpOut result) {
                // Both fields are stored before the UI is built, because onClick and the date
                // picker later read and change these same objects.
                insurance = result.insurance;
                insPrice = result.insPrice;
                initContentUi(result.insurance, result.insPrice);
                setEmptyView(null);
            }

            @Override
            public void onFailure(String errInfo) {
                // On failure the content view is never made visible, so only the error text shows.
                view_empty.setText(errInfo);
                setEmptyView(view_empty);
            }
        });
        HttpClient.post(in);
    }

    /**
     * A null argument means "show content": it is the only branch that makes view_content visible,
     * and the other branches leave the content view as it is.
     */
    private void setEmptyView(View view) {
        if (view == view_progress) {
            view_progress.setVisibility(View.VISIBLE);
            view_empty.setVisibility(View.GONE);
        } else if (view == view_empty) {
            view_empty.setVisibility(View.VISIBLE);
            view_progress.setVisibility(View.GONE);
        } else {
            view_empty.setVisibility(View.GONE);
            view_progress.setVisibility(View.GONE);
            view_content.setVisibility(View.VISIBLE);
        }
    }

    // 初始化报价详情界面
    private void initContentUi(Insurance insurance, InsPrice insPrice) {
        ImageView iv_cmp_logo = (ImageView)findViewById(R.id.company_logo);
        TextView tv_cmp_name = (TextView)findViewById(R.id.company_name);
        TextView tv_price = (TextView)findViewById(R.id.quoted_price);
        TextView tv_org_price = (TextView)findViewById(R.id.quoted_org_price);
        TextView tv_date_valid = (TextView)findViewById(R.id.quoted_valid);
        TextView tv_city = (TextView)findViewById(R.id.insurance_car_city);
        TextView tv_license = (TextView)findViewById(R.id.insurance_car_license);
        tv_commerce_datetime = (TextView)findViewById(R.id.insurance_commerce_datetime);
        tv_traffic_datetime = (TextView)findViewById(R.id.insurance_traffic_datetime);
        TextView tv_total_org = (TextView)findViewById(R.id.insurance_quoted_total_org);
        TextView tv_total = (TextView)findViewById(R.id.insurance_quoted_total);
        View v_commerce = findViewById(R.id.insurance_commerce_datetime_layout);
        View v_traffic = findViewById(R.id.insurance_traffic_datetime_layout);
        // A fee of exactly 0 hides that policy's start-date row; any other value, negative
        // included, keeps it.
        if (insPrice.commerceFee == 0) {
            v_commerce.setVisibility(View.GONE);
        }
        if (insPrice.trafficFee == 0) {
            v_traffic.setVisibility(View.GONE);
        }

        lv_price_detail = (ListView)findViewById(R.id.quoted_price_detail);

        View view_company_tag = findViewById(R.id.company_tag_item);
        // The tag row is hidden for a null or empty tag, so an empty badge is never drawn.
        if (insPrice.tag == null || insPrice.tag.length() == 0) {
            view_company_tag.setVisibility(View.GONE);
        } else {
            TextView tv_company_tag = (TextView)findViewById(R.id.company_tag);
            tv_company_tag.setText(insPrice.tag);
        }

        TextView tv_title_org_price = (TextView)findViewById(R.id.item_title_org_price);
        TextView tv_title_price = (TextView)findViewById(R.id.item_title_price);

        // The buy button listener is set first and removed again below when an expired quote has
        // no id to re-quote with.
        btn_opera_primary = (Button)findViewById(R.id.insurance_quoted_buy);
        btn_opera_primary.setOnClickListener(this);

        // 若可替换方案(needAlterPlan=true，即需要判断报价是否和车辆信息、投保信息对应),显示“替换方案”按钮
        if (needAlterPlan) {
            Button btn_opera_second = (Button)findViewById(R.id.insurance_alter_plan);
            btn_opera_second.setVisibility(View.VISIBLE);
            btn_opera_second.setOnClickListener(this);
        }

        if (!insPrice.priceState) { // 报价过期
            // With an id, the primary button re-quotes and the start-date rows become tappable so
            // the user can pick new dates before re-quoting; without one, the button is disabled
            // and its listener cleared.
            if (insuranceId != null && insuranceId.length() > 0) { // 能获取到报价Id,显示“重新报价”
                btn_opera_primary.setText("重新报价");
                v_commerce.setOnClickListener(this);
                v_traffic.setOnClickListener(this);
            } else { // 不能获取则显示“报价过期”
                btn_opera_primary.setOnClickListener(null);
                btn_opera_primary.setEnabled(false);
                btn_opera_primary.setText("报价过期");
            }
        }

        ImageLoader.getInstance().displayImage(insPrice.logo, iv_cmp_logo,
                ImageLoaderConfig.init(21).getDisplayImageOptions(),
                new ImageShowListener());
        tv_cmp_name.setText(insPrice.name);
        // For a real-time quote (quotedType 1) the original price is struck through next to the
        // current price; any other type hides every original-price view and relabels the price
        // column.
        if (insPrice.quotedType == 1) { // 实时报价
            tv_org_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 添加划线
            tv_org_price.setText(String.format(Locale.CHINA, "￥%.2f",insPrice.orgPrice));
        } else { // 不支持实时报价
            tv_org_price.setVisibility(View.GONE);
            tv_title_org_price.setVisibility(View.GONE);
            tv_total_org.setVisibility(View.GONE);
            tv_title_price.setText("价格");
        }
        tv_price.setText(String.format(Locale.CHINA, "￥%.2f",insPrice.price));
        // validDate is inserted as given, with no formatting.
        tv_date_valid.setText(String.format("此报价有效期至：%s，请在截止时间前购买！", insPrice.validDate));
        City city;
        // The city code is looked up by its length: 15 characters uses the first 10, 5 characters
        // is used whole, and any other length takes the first 5 characters as an integer. When
        // that integer is below 5 only those 5 characters are looked up, otherwise the full code.
        // A non-numeric prefix in that last case makes parseInt throw.
        if (insurance.carCity.length() == 15) {
            city = CityDao.getInstance().getCity(insurance.carCity.substring(0,10)) ;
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
        tv_license.setText(insurance.license);
        // The pattern is reset here because sdf is shared with the date-picker callback.
        sdf.applyPattern("yyyy-MM-dd");
        tv_commerce_datetime.setText(sdf.format(insurance.commerceTime));
        tv_traffic_datetime.setText(sdf.format(insurance.trafficTime));
        tv_total_org.setText(String.format(Locale.CHINA, "%.2f", insPrice.orgPrice));
        tv_total.setText(String.format(Locale.CHINA, "%.2f", insPrice.price));

        // Must run after the fee-dependent rows are set, since it appends the traffic and tax rows
        // to the same list the adapter displays.
        buildPrice();
    }

    @Override
    public void onClick(View v) {
        // Every date check below compares the stored start time with the current moment, so a date
        // that was valid when picked can fail later.
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.insurance_alter_plan:
                // Commercial is checked before traffic; on the first past date the matching picker
                // opens and navigation stops, so the user has to tap again after fixing it.
                if (insurance.commerceTime < System.currentTimeMillis()) {
                    Tools.showToast("商业险生效日期无效，请重新选择");
                    iosDatePicker(tv_commerce_datetime, true);
                    return;
                } else if (insurance.trafficTime < System.currentTimeMillis()) {
                    Tools.showToast("交强险生效日期无效，请重新选择");
                    iosDatePicker(tv_traffic_datetime, false);
                    return;
                }
                Intent intent2 = new Intent(this, InsuranceInfoActivity.class);
                intent2.putExtra("INSURANCE", insurance);
                startActivity(intent2);
                break;
            case R.id.insurance_quoted_buy: // 购买保险
                // A valid quote goes straight to ordering with both objects; an expired one is
                // validated by quoteScope and sent to re-quoting with only the insurance.
                if (insPrice.priceState) { // 报价有效
                    Intent intent = new Intent(this, InsuranceOrderActivity.class);
                    intent.putExtra("QUOTED_PRICE", insPrice);
                    intent.putExtra("INSURANCE", insurance);
                    startActivity(intent);
                } else { // 报价失效,但可重新报价
                    // Scope A requires both dates to be in the future. B requires only the
                    // commercial date and copies it over a past traffic date; F does the opposite.
                    // Any other scope value skips every check.
                    switch (insurance.quoteScope) {
                        case "A": // 两者都要
                            if (insurance.commerceTime < System.currentTimeMillis()) {
                                Tools.showToast("商业险生效日期无效，请重新选择");
                                iosDatePicker(tv_commerce_datetime, true);
                                return;
                            } else if (insurance.trafficTime < System.currentTimeMillis()) {
                                Tools.showToast("交强险生效日期无效，请重新选择");
                                iosDatePicker(tv_traffic_datetime, false);
                                return;
                            }
                            break;
                        case "B": // 只要商业险
                            if (insurance.commerceTime < System.currentTimeMillis()) {
                                Tools.showToast("商业险生效日期无效，请重新选择");
                                iosDatePicker(tv_commerce_datetime, true);
                                return;
                            }
                            // Example: with scope B, commercial in the future and traffic
                            // yesterday, traffic takes the commercial time so the re-quote carries
                            // no past date.
                            if (insurance.trafficTime < System.currentTimeMillis()) { // 如果交强险无效，则设置和商业险一样
                                insurance.trafficTime = insurance.commerceTime;
                            }
                            break;
                        case "F": // 只要交强险
                            if (insurance.trafficTime < System.currentTimeMillis()) {
                                Tools.showToast("交强险生效日期无效，请重新选择");
                                iosDatePicker(tv_traffic_datetime, false);
                                return;
                            }
                            if (insurance.commerceTime < System.currentTimeMillis()) { // 如果商业险无效，则设置和交强险一样
                                insurance.commerceTime = insurance.trafficTime;
                            }
                            break;
                    }
                    // This intent carries only the insurance, with its start dates possibly
                    // adjusted above.
                    Intent intent = new Intent(this, QuotedPriceActivity.class);
                    intent.putExtra("INSURANCE", insurance);
                    startActivity(intent);
                }
                break;
            case R.id.insurance_commerce_datetime_layout:
                iosDatePicker(tv_commerce_datetime, true);
                break;
            case R.id.insurance_traffic_datetime_layout:
                iosDatePicker(tv_traffic_datetime, false);
                break;

        }
    }

    // 重新报价
    private void reQuotedPrice(String insuranceId) {
        btn_opera_primary.setEnabled(false); // 防止点完一次无反应后再次点击
        setEmptyView(view_progress);
        InsQuotedInHttpIn in = new InsQuotedInHttpIn();
        in.addData("quoteParamId", insuranceId, true);
        in.setActionListener(new HttpIn.ActionListener<InsQuotedInHttpOut>() {
            @Override
            public void onSuccess(InsQuotedInHttpOut result) {
                btn_opera_primary.setEnabled(true);
                setEmptyView(null);
                Intent intent = new Intent(QuotedDetailActivity.this, QuotedPriceActivity.class);
                insurance.type = result.insurance.type;
                insurance.insKind = result.insurance.insKind;
                intent.putExtra("INSURANCE", insurance);
                startActivity(intent);
            }

            @Override
            public void onFailure(String errInfo) {
                btn_opera_primary.setEnabled(true);
                setEmptyView(null);
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    // 构建Listview数据
    private void buildPrice() {
        // A row is added when either the current or the original fee is positive, so a tax that is
        // discounted to zero but had an original price still appears.
        if (insPrice.trafficFee > 0 || insPrice.trafficOrgFee > 0) { // 交强险
            InsKind insKind = new InsKind();
            insKind.name = "交强险";
            insKind.type = 1;
            insKind.insPrice = 0;
            insKind.price = insPrice.trafficFee;
            insKind.orgPrice = insPrice.trafficOrgFee;
            // The rows are appended to insPrice's own list, the same list object that the adapter
            // below is given.
            insPrice.insKindList.add(insKind);
        }
        if (insPrice.taxFee > 0 || insPrice.taxOrgFee > 0) { // 车船税
            InsKind insKind = new InsKind();
            insKind.name = "车船税";
            insKind.type = 4;
            insKind.insPrice = 0;
            insKind.price = insPrice.taxFee;
            insKind.orgPrice = insPrice.taxOrgFee;
            insPrice.insKindList.add(insKind);
        }
        // The adapter's realTime flag decides whether it shows the original-price column and how
        // wide the name column can be.
        lv_price_detail.setAdapter(new QuotedDetailAdapter(this, insPrice.insKindList,
                insPrice.quotedType == 1)); // quotedType为1时为实时报价，显示原价列
    }

    private void pickDate(final TextView textView, final boolean isCommerce) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        if (isCommerce) {
            if (insurance.commerceTime == 0) {
                insurance.commerceTime = System.currentTimeMillis();
            }
            calendar.setTime(new Date(insurance.commerceTime));
        } else {
            if (insurance.trafficTime == 0) {
                insurance.trafficTime = System.currentTimeMillis();
            }
            calendar.setTime(new Date(insurance.trafficTime));
        }
        DatePickerDialog dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String date = String.format(Locale.CHINA, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                textView.setText(date);
                if (isCommerce) {
                    try {
                        insurance.commerceTime = sdf.parse(date).getTime();
                    } catch (ParseException e) {
                        insurance.commerceTime = System.currentTimeMillis();
                    }
                } else {
                    try {
                        insurance.trafficTime = sdf.parse(date).getTime();
                    } catch (ParseException e) {
                        insurance.trafficTime = System.currentTimeMillis();
                    }
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        long curTime = System.currentTimeMillis();
        dialog.getDatePicker().setMinDate(curTime + 23 * 60 * 60 * 1000);
        dialog.getDatePicker().setMaxDate(curTime + 90L * 24 * 60 * 60 * 1000);
        dialog.show();
    }

    /**
     * Opens a wheel-style year-month-day picker whose result is written both to the given TextView
     * and to the commerce or traffic time in insurance.
     */
    private void iosDatePicker(final TextView textView, final boolean isCommerce) {
        TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        if (isCommerce) {
            pvTime.setTitle("商业险生效日期");
        } else {
            pvTime.setTitle("交强险生效日期");
        }

        // 90L forces long arithmetic: 90*24*60*60*1000 = 7,776,000,000, which is more than an int
        // can hold.
        pvTime.setMaxDate(System.currentTimeMillis() + 90L * 24 * 60 * 60 * 1000); // 最多3个月
        // 24*60*60*1000 = 86,400,000 fits in an int, so this product needs no long.
        pvTime.setMinDate(System.currentTimeMillis() + 24 * 60 * 60 * 1000); // 至少一天后
        // A start time of 0 is first replaced by now, so the wheel opens on today instead of 1970,
        // and that replacement stays in insurance even if the picker is cancelled.
        if (isCommerce) {
            if (insurance.commerceTime == 0) {
                insurance.commerceTime = System.currentTimeMillis();
            }
            pvTime.setTime(new Date(insurance.commerceTime));
        } else {
            if (insurance.trafficTime == 0) {
                insurance.trafficTime = System.currentTimeMillis();
            }
            pvTime.setTime(new Date(insurance.trafficTime));
        }
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // The callback accepts anything from now up to 90 days ahead; a date outside that
                // range only shows a toast and leaves both the text and insurance unchanged.
                if (date.getTime() < System.currentTimeMillis() ||
                        date.getTime() > (System.currentTimeMillis() + 90L * 24 * 60 * 60 * 1000)) {
                    Tools.showToast("请选择今后三个月内的日期");
                } else {
                    // The text and the stored time are updated together, so onClick's later checks
                    // see the date the user sees.
                    textView.setText(sdf.format(date));
                    if (isCommerce) {
                        insurance.commerceTime = date.getTime();
                    } else {
                        insurance.trafficTime = date.getTime();
                    }
                }
            }
        });
        pvTime.show();
    }


}
