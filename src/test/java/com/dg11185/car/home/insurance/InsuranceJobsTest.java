/*
 * Drives the insurance screens end to end under Robolectric, each test logged in by the @Before
 * hook and moving from screen to screen by clicking views and taking the next started activity
 * through TestApp.next. Shared helpers are meant to be called in order: step2 fills both form
 * steps, openPicker and pickFromList choose models, quote confirms them and asks for quotes, and
 * order carries a PAIC quote on to the confirmation screen. Replies that arrive later are awaited
 * with settle, which advances the main looper until a condition holds or 15 seconds of wall time
 * pass. The static field info is written by quote and read back by fixFailedRows when it walks
 * back through the cover screen. Backend state (paid orders, the last check code, the day offset)
 * is changed through InsuranceApi, and lapsedQuoteAndOrder restores its day offset in a finally
 * block.
 */
package com.dg11185.car.home.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dg11185.car.MainActivity;
import com.dg11185.car.R;
import com.dg11185.car.TestApp;
import com.dg11185.car.data.UserData;
import com.dg11185.car.db.dao.CityDao;
import com.dg11185.car.mall.user.QuotedCarActivity;
import com.dg11185.car.mall.user.QuotedHistoryActivity;
import com.dg11185.lib.base.jsbridge.BridgeWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.InsuranceApi;

/** The insurance jobs, each from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceJobsTest {

    /**
     * Used as the owner's card code in step2, as the taxpayer code in fixFailedRows, and as
     * cardCode in InsuranceRulesTest.
     */
    static final String ID_CARD = "440301199001011234";
    /**
     * Passed as the county to step2, which looks the city up through CityDao and hands it back as
     * the city picker's result; InsuranceRulesTest reuses this one as carCity.
     */
    static final String TIANHE = "000190000100004";   // 广州 天河区, plates 粤A
    static final String LUOHU = "000190000200001";    // 深圳 罗湖区, plates 粤B

    /** The cover screen of the last quote() */
    static InsuranceInfoActivity info;

    /**
     * Runs before each test, so every job starts from a logged-in user.
     */
    @Before
    public void logIn() {
        TestApp.login();
    }

    // ------------------------------------------------------------------ jobs

    /** The form's two steps, the cover, and one row per insurer, each quoted. */
    @Test
    public void getQuotes() {
        // step2 also derives the frame and engine codes from this plate body, so each test uses a
        // different plate.
        CarInfoStep2Activity step2 = step2(TIANHE, "A12345");
        CarTypePicker picker = openPicker(step2, "锋范");
        // Only PAIC gets a model here, so the CPIC row below has no model and fails with 选择车型.
        pickFromList(picker, "PAIC", 0);
        QuotedPriceActivity quotes = quote(step2, picker);
        assertEquals("交强险+车船税、车损险(不计免赔)、三责险(20万、不计免赔)", text(quotes, R.id.insurance_plan_content));
        assertEquals("投保方案：经济型", text(quotes, R.id.insurance_type));
        View paic = row(quotes, "中国平安财产保险");
        // Row contents arrive after the quote request returns, so each check is polled with settle
        // instead of being asserted once.
        settle(() -> "查看报价".equals(text(paic, R.id.quoted_price)));
        assertTrue(text(paic, R.id.company_valid_date).startsWith("有效期："));
        View cpic = row(quotes, "中国太平洋财产保险");
        settle(() -> "选择车型".equals(text(cpic, R.id.quoted_apply)));
        assertEquals("原因：用户未选择车型", text(cpic, R.id.result_failure_reason));
    }

    /** The model of each insurer, from its list behind a query code and from its web page. */
    @Test
    public void findCarModel() {
        CarInfoStep2Activity step2 = step2(TIANHE, "A12346");
        CarTypePicker picker = openPicker(step2, "宝来");
        // PICC asks for a query code before it lists its models
        clickRow(picker, "PICC");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the image view only after the query code picture has loaded.
        settle(() -> dialog.findViewById(R.id.ins_verification_image) != null);
        assertEquals("车型查询码", text(dialog, R.id.title));
        enterCode(dialog, "ZZZZ");   // a wrong code: the query runs again and a new code is asked for
        settle(() -> "输入验证码有误".equals(ShadowToast.getTextOfLatestToast())
                && dialog.findViewById(R.id.ins_verification_image) != null);
        // codeShown reads the code the backend issued last, so this entry is the right one.
        enterCode(dialog, codeShown(dialog));
        RecyclerView models = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        settle(() -> models.getChildCount() > 0);
        assertTrue(text(models.getChildAt(0), R.id.car_title).endsWith("大众牌FV7166FBDBG轿车"));
        // Taking the first model closes the list dialog and records the PICC model in the picker.
        models.getChildAt(0).findViewById(R.id.item_car_layout).performClick();
        // CPIC shows its model page; choosing a model there hands it back through the bridge
        clickRow(picker, "CPIC");
        Dialog page = ShadowDialog.getLatestDialog();
        BridgeWebView web = (BridgeWebView) page.findViewById(R.id.web_view);
        settle(() -> shadowOf(web).getLastLoadedUrl() != null);
        // Under Robolectric the web view only records the URL, so the page is downloaded directly
        // to read its text and links.
        String html = fetch(shadowOf(web).getLastLoadedUrl());
        assertTrue(html.contains("宝来 1.6L 自动 舒适型"));
        // tapLink hands the page's first href to the bridge's own WebViewClient, which is how the
        // chosen model reaches the app and closes the page dialog.
        tapLink(web, html);
        assertFalse(page.isShowing());
        // Runs the queued main-thread work so the picker's list is rebuilt before position 2 is
        // read.
        TestApp.idle();
        // item builds a fresh view for adapter position 2, so the check sees the updated model
        // even if that row is not laid out.
        assertTrue(text(item(picker, 2), R.id.car_title).endsWith("大众牌FV7166FBDBG轿车"));
        picker.findViewById(R.id.insurance_car_type_commit).performClick();
        // Robolectric does not route activity results by itself, so returnTo delivers the picker's
        // result to step 2.
        returnTo(picker, step2);
        assertEquals("宝来", text(step2, R.id.insurance_car_type));
        assertEquals("5人", text(step2, R.id.insurance_passenger_count));
    }

    /** A licence photo from the gallery and from the camera; the recognition host finds nothing and the screen says so. */
    @Test
    public void scanVehicleLicence() throws Exception {
        CarInfoStep1Activity step1 = step1();
        View scan = step1.findViewById(R.id.title_bar_action_image);
        // The scan icon in the title bar appears only once step 1 has finished setting up.
        settle(scan::isShown);
        ShadowDialog.getLatestDialog().dismiss();   // the first-use guide
        // Granted before the click so neither the gallery nor the camera path stops at a
        // permission request.
        shadowOf(step1.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        scan.performClick();
        TestApp.idle();
        // Item 0 of the source list starts the gallery pick, as the ACTION_PICK check below
        // confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(step1).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 320 by 200 JPEG at quality 90 is written so the returned Uri points at a readable
        // image.
        File photo = new File(step1.getCacheDir(), "licence.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns the photo's Uri as if the gallery had answered, which makes step 1 open the
        // licence screen.
        shadowOf(step1).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        VehicleLicenseActivity licence = (VehicleLicenseActivity) TestApp.next(step1);
        licence.findViewById(R.id.vehicle_license_commit).performClick();
        settle(() -> "识别失败".equals(ShadowToast.getTextOfLatestToast()));
        // After a failed recognition the button goes back to its start label and the result area
        // stays hidden.
        assertEquals("开始识别", text(licence, R.id.vehicle_license_commit));
        assertEquals(View.GONE, licence.findViewById(R.id.vehicle_license_result).getVisibility());
        // and a photo from the camera
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        scan.performClick();
        TestApp.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestApp.takePhoto(step1);
        VehicleLicenseActivity shot = (VehicleLicenseActivity) TestApp.next(step1);
        // Cleared so the settle below waits for a new failure toast instead of matching the one
        // left by the gallery run.
        ShadowToast.reset();
        shot.findViewById(R.id.vehicle_license_commit).performClick();
        settle(() -> "识别失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Rows that fail are fixed from their button: start dates, transfer check, model. */
    @Test
    public void fixFailedRows() {
        // A second county and plate, with taxpayer fields filled on step 2, give a car whose rows
        // fail in the ways fixed below.
        CarInfoStep2Activity step2 = step2(LUOHU, "B88888");
        text(step2, R.id.insurance_taxpayer_name, "张三");
        text(step2, R.id.insurance_taxpayer_code, ID_CARD);
        CarTypePicker picker = openPicker(step2, "锋范");
        pickFromList(picker, "PAIC", 0);
        QuotedPriceActivity quotes = quote(step2, picker);
        // last year's policy runs 20 more days: both rows get the start date it ends on
        View paic = row(quotes, "中国平安财产保险");
        settle(() -> "重新报价".equals(text(paic, R.id.quoted_apply)));
        // Pressing 重新报价 asks PAIC again with the corrected start date.
        paic.findViewById(R.id.quoted_apply).performClick();
        // The row is looked up again because the list may have rebound its views after the new
        // quote.
        settle(() -> "查看报价".equals(text(row(quotes, "中国平安财产保险"), R.id.quoted_price)));
        // CPIC has no model of this car yet
        View cpic = row(quotes, "中国太平洋财产保险");
        settle(() -> "选择车型".equals(text(cpic, R.id.quoted_apply)));
        cpic.findViewById(R.id.quoted_apply).performClick();
        Dialog page = ShadowDialog.getLatestDialog();
        BridgeWebView web = (BridgeWebView) page.findViewById(R.id.web_view);
        settle(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The model page's first link picks a CPIC model, which starts a new CPIC quote.
        tapLink(web, fetch(shadowOf(web).getLastLoadedUrl()));
        // the car was insured by another company last year: CPIC asks for its transfer check
        settle(() -> "转保验证".equals(text(row(quotes, "中国太平洋财产保险"), R.id.quoted_apply)));
        row(quotes, "中国太平洋财产保险").findViewById(R.id.quoted_apply).performClick();
        Dialog check = ShadowDialog.getLatestDialog();
        // The backend's last issued code is entered into the four boxes, passing the transfer
        // check.
        enterCode(check, codeShown(check));
        settle(() -> "查看报价".equals(text(row(quotes, "中国太平洋财产保险"), R.id.quoted_price)));
        // the corrected start dates travel back up the chain
        String ends = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA)
                .format(System.currentTimeMillis() + 20L * 86400000);
        quotes.findViewById(R.id.title_bar_return).performClick();
        // info is the cover screen that quote stored, so the result goes back through it before
        // reaching step 2.
        returnTo(quotes, info);
        info.findViewById(R.id.title_bar_return).performClick();
        // backTo delivers the cover screen's result and returns step2, whose commercial start date
        // must now be the new one.
        assertEquals(ends, text(backTo(info, step2), R.id.insurance_commerce_date));
    }

    /** A quote's detail, the order, online payment that stays unpaid, then paid. */
    @Test
    public void buyAndPayOnline() {
        // Both compulsory and commercial cover, plate 粤A12347, quoted and ordered at PAIC.
        InsuranceConfirmActivity confirm = order("12347", false);
        // The order number is carried in the confirmation screen's ORDER_NO extra and is used to
        // mark the order paid later.
        String orderNo = confirm.getIntent().getStringExtra("ORDER_NO");
        assertEquals("粤A12347", text(confirm, R.id.car_license));
        confirm.findViewById(R.id.insurance_pay_order_web).performClick();
        WebPayActivity pay = (WebPayActivity) TestApp.next(confirm);
        WebView web = (WebView) pay.findViewById(R.id.web_view);
        String html = fetch(shadowOf(web).getLastLoadedUrl());
        assertTrue(html.contains("订单状态：未支付"));
        // back from the pay page to the merchant: the app checks the payment
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(html));
        // The order detail button is enabled once the payment check has answered.
        settle(() -> pay.findViewById(R.id.insurance_order_detail).isEnabled());
        // The order is still unpaid at this point, so the issued view shows 出单失败 for the
        // compulsory policy.
        assertEquals("出单失败", text(pay, R.id.insurance_traffic_order_code));
        // back from the issued view goes to the main screen
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(pay.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        // Marks the order paid on the backend, so the next detail load reports 已支付.
        InsuranceApi.markPaid(orderNo);
        pay.findViewById(R.id.insurance_order_detail).performClick();
        InsuranceDetailActivity detail = (InsuranceDetailActivity) TestApp.next(pay);
        settle(() -> "已支付".equals(text(detail, R.id.order_state)));
        // Policy numbers are expected to be the order number with T for compulsory and B for
        // commercial cover.
        assertEquals("T" + orderNo, text(detail, R.id.traffic_order_code));
        assertEquals("B" + orderNo, text(detail, R.id.commerce_order_code));
        // the insurer's confirmation comes as a message that opens the order
        InsuranceDetailActivity confirmed = (InsuranceDetailActivity) TestApp.openNewestMessage(TestApp.startMain(), "确认成功");
        settle(() -> "已支付".equals(text(confirmed, R.id.order_state)));
    }

    /** An unpaid order's detail, paid at a card terminal (commercial cover only). */
    @Test
    public void payAtCardTerminal() {
        // commercialOnly is true, so quote turns compulsory cover off and the POS screen later
        // hides its policy row.
        InsuranceConfirmActivity confirm = order("12348", true);
        String orderNo = confirm.getIntent().getStringExtra("ORDER_NO");
        // The detail screen is opened directly with ORDER_CODE, the same way messages and the
        // order list open it.
        InsuranceDetailActivity detail = detail(confirm, orderNo);
        settle(() -> "未支付".equals(text(detail, R.id.order_state)));
        assertEquals("投保人信息", text(detail.findViewById(R.id.layout_insurance_order_policyholder), R.id.layout_insurance_order_title));
        assertEquals("被保人信息", text(detail.findViewById(R.id.layout_insurance_order_insured), R.id.layout_insurance_order_title));
        detail.findViewById(R.id.insurance_pay_order_pos).performClick();
        PosPayActivity pos = (PosPayActivity) TestApp.next(detail);
        // The POS pay code is expected to be the order number prefixed with P.
        assertEquals("P" + orderNo, text(pos, R.id.ins_pos_pay_code));
        InsuranceApi.markPaid(orderNo);
        pos.findViewById(R.id.ins_pos_pay_finish).performClick();
        settle(() -> pos.findViewById(R.id.insurance_order_detail).isEnabled());
        assertEquals("B" + orderNo, text(pos, R.id.insurance_commerce_order_code));
        assertEquals(View.GONE, pos.findViewById(R.id.insurance_traffic_order_code_layout).getVisibility());
    }

    /** An old quote from the history and an unpaid order; once lapsed, each is quoted again. */
    @Test
    public void lapsedQuoteAndOrder() {
        InsuranceConfirmActivity confirm = order("12349", false);
        String orderNo = confirm.getIntent().getStringExtra("ORDER_NO");
        // Moves the backend's clock three days ahead so the quote and the unpaid order lapse; the
        // finally block moves it back for the other tests.
        InsuranceApi.passDays(3);
        try {
            // The history's first car and first plan are expected to be this order's, since it was
            // quoted last.
            QuotedDetailActivity quote = oldQuote("粤A12349");
            settle(() -> "重新报价".equals(text(quote, R.id.insurance_quoted_buy)));
            assertEquals(View.VISIBLE, quote.findViewById(R.id.insurance_alter_plan).getVisibility());
            quote.findViewById(R.id.insurance_quoted_buy).performClick();
            QuotedPriceActivity again = (QuotedPriceActivity) TestApp.next(quote);
            assertEquals("投保方案：经济型", text(again, R.id.insurance_type));

            InsuranceDetailActivity detail = detail(confirm, orderNo);
            settle(() -> "报价过期".equals(text(detail, R.id.order_state)));
            assertEquals("重新报价", text(detail, R.id.insurance_pay_order_web));
            // Drains the activities started earlier so the peek below sees only the one started by
            // the 重新报价 button.
            while (shadowOf(detail).getNextStartedActivity() != null) {
                // the screens opened before this one
            }
            detail.findViewById(R.id.insurance_pay_order_web).performClick();
            settle(() -> shadowOf(detail).peekNextStartedActivity() != null);
            assertTrue(TestApp.next(detail) instanceof QuotedPriceActivity);
        } finally {
            InsuranceApi.passDays(-3);
        }
    }

    /** The booking branch: PICC's quote is not live; it is submitted, then booked from the history. */
    @Test
    public void bookQuoteNotLive() {
        CarInfoStep2Activity step2 = step2(TIANHE, "A12350");
        CarTypePicker picker = openPicker(step2, "锋范");
        // PICC asks for a query code before it lists models; the right code is entered straight
        // away.
        clickRow(picker, "PICC");
        Dialog dialog = ShadowDialog.getLatestDialog();
        settle(() -> dialog.findViewById(R.id.ins_verification_image) != null);
        enterCode(dialog, codeShown(dialog));
        RecyclerView models = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        settle(() -> models.getChildCount() > 0);
        models.getChildAt(0).findViewById(R.id.item_car_layout).performClick();
        QuotedPriceActivity quotes = quote(step2, picker);
        View picc = row(quotes, "中国人民财产保险");
        // PICC's quote for this car is not given at once, so its row offers to submit it instead.
        assertEquals("非实时报价", text(picc, R.id.quoted_state));
        picc.findViewById(R.id.quoted_apply).performClick();
        settle(() -> "提交成功".equals(text(row(quotes, "中国人民财产保险"), R.id.quoted_state)));
        // its price comes as a message that opens the quote
        QuotedDetailActivity priced = (QuotedDetailActivity) TestApp.openNewestMessage(TestApp.startMain(), "报价完成");
        settle(() -> "粤A12350".equals(text(priced, R.id.insurance_car_license)));

        QuotedDetailActivity quote = oldQuote("粤A12350");
        // A booked quote is expected to show no original price.
        assertEquals(View.GONE, quote.findViewById(R.id.quoted_org_price).getVisibility());
        quote.findViewById(R.id.insurance_quoted_buy).performClick();
        InsuranceOrderActivity form = (InsuranceOrderActivity) TestApp.next(quote);
        fill(form);
        // Ordering a booked quote leads to ReservationActivity instead of the confirmation screen.
        ReservationActivity booked = (ReservationActivity) TestApp.next(form);
        String orderNo = booked.getIntent().getStringExtra("ORDER_NO");
        booked.findViewById(R.id.insurance_order_detail).performClick();
        InsuranceDetailActivity detail = (InsuranceDetailActivity) TestApp.next(booked);
        settle(() -> "待核保".equals(text(detail, R.id.order_state)));
        // The booking's ORDER_NO becomes the detail's ORDER_CODE, so both name the same order.
        assertEquals(orderNo, detail.getIntent().getStringExtra("ORDER_CODE"));
    }

    // ------------------------------------------------------------------ the flow's steps

    static CarInfoStep1Activity step1() {
        // Every job starts from a new main screen and enters the flow from its insurance tile.
        MainActivity main = TestApp.startMain();
        main.findViewById(R.id.home_insurance).performClick();
        return (CarInfoStep1Activity) TestApp.next(main);
    }

    /** The personal centre, opened from the home tab's title bar. */
    static Activity userCentre() {
        // The action image on the main screen's title bar opens the user centre, the way into the
        // quote history.
        MainActivity main = TestApp.startMain();
        main.findViewById(R.id.title_bar_action_image).performClick();
        return TestApp.next(main);
    }

    /** Step 1 filled for a car of the county (plate after its 粤), then step 2 with its numbers and registration date. */
    static CarInfoStep2Activity step2(String county, String plateBody) {
        CarInfoStep1Activity step1 = step1();
        step1.findViewById(R.id.insurance_car_city).performClick();
        // The city picker is not run; its intent is answered at once with the county's city from
        // CityDao.
        Intent cityPicker = shadowOf(step1).getNextStartedActivity();
        shadowOf(step1).receiveResult(cityPicker, Activity.RESULT_OK,
                new Intent().putExtra("CITY", CityDao.getInstance().getCity(county, 1)));
        text(step1, R.id.insurance_car_license_body, plateBody);   // after the city's 粤
        // Turning 已上牌 off and back on must leave the plate body as typed, which the next line
        // checks.
        step1.findViewById(R.id.insurance_car_new).performClick();   // 已上牌 off and on keeps the plate
        step1.findViewById(R.id.insurance_car_new).performClick();
        assertEquals(plateBody, text(step1, R.id.insurance_car_license_body));
        text(step1, R.id.insurance_host_name, "张三");
        text(step1, R.id.insurance_card_code, ID_CARD);
        step1.findViewById(R.id.insurance_next).performClick();
        CarInfoStep2Activity step2 = (CarInfoStep2Activity) TestApp.next(step1);
        // Derived from the plate body without its letter: A12345 gives frame code
        // LHGGM2631D2012345 and engine code 50812345, the same pattern InsuranceRulesTest uses for
        // A12350.
        text(step2, R.id.insurance_frame_code, "LHGGM2631D20" + plateBody.substring(1));
        text(step2, R.id.insurance_engine_code, "508" + plateBody.substring(1));
        step2.findViewById(R.id.insurance_register_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) find(picker.getWindow().getDecorView(), DatePicker.class)).updateDate(2015, 2, 1);
        // button1 is the dialog's positive button, which sets the registration date on step 2.
        picker.findViewById(android.R.id.button1).performClick();
        return step2;
    }

    static CarTypePicker openPicker(CarInfoStep2Activity step2, String keyword) {
        step2.findViewById(R.id.insurance_car_type).performClick();
        CarTypePicker picker = (CarTypePicker) TestApp.next(step2);
        // Typing into the title bar's editor starts the model search for the keyword.
        text(picker, R.id.title_bar_editor, keyword);
        ListView list = (ListView) picker.findViewById(R.id.list_view);
        // More than one adapter item means the search results have arrived.
        settle(() -> list.getAdapter().getCount() > 1);
        return picker;
    }

    static void clickRow(CarTypePicker picker, String shortName) {
        ListView list = (ListView) picker.findViewById(R.id.list_view);
        // Scans the adapter items and skips any that is not an InsCompany; an insurer that is
        // missing fails the test with an AssertionError.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.dg11185.car.db.bean.InsCompany
                    && shortName.equals(((com.dg11185.car.db.bean.InsCompany) item).shortName)) {
                // The shadow's item click calls the list's item click listener, as a tap on the
                // row would.
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no insurer " + shortName);
    }

    /** Opens the insurer's model list and takes the model at the position. */
    static void pickFromList(CarTypePicker picker, String shortName, int position) {
        clickRow(picker, shortName);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView models = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        // Waits for more than position children so getChildAt(position) exists.
        settle(() -> models.getChildCount() > position);
        models.getChildAt(position).findViewById(R.id.item_car_layout).performClick();
        // Choosing a model must close the list dialog.
        assertFalse(dialog.isShowing());
    }

    /** Confirms the models, goes on to the cover (quick plan) and asks for quotes. */
    static QuotedPriceActivity quote(CarInfoStep2Activity step2, CarTypePicker picker) {
        return quote(step2, picker, false);
    }

    static QuotedPriceActivity quote(CarInfoStep2Activity step2, CarTypePicker picker, boolean commercialOnly) {
        // The chosen models are committed and returned to step 2 before the form moves on, since
        // step 2 needs them to go on.
        picker.findViewById(R.id.insurance_car_type_commit).performClick();
        returnTo(picker, step2);
        step2.findViewById(R.id.insurance_next).performClick();
        // Step 2 starts the cover screen only after its own request returns, so the next activity
        // is awaited.
        settle(() -> shadowOf(step2).peekNextStartedActivity() != null);
        // Kept in the static field so fixFailedRows can later return through this screen.
        info = (InsuranceInfoActivity) TestApp.next(step2);
        // The first tab is the quick plan whose summary getQuotes checks.
        info.findViewById(R.id.tab_bar1).performClick();
        if (commercialOnly) {
            // Turns compulsory cover off, leaving only commercial cover.
            info.findViewById(R.id.insurance_traffic).performClick();
        }
        info.findViewById(R.id.insurance_quoted_price).performClick();
        return (QuotedPriceActivity) TestApp.next(info);
    }

    /** Quotes a car at PAIC, opens the quote and orders it; gives the confirmation screen. */
    static InsuranceConfirmActivity order(String plateBody, boolean commercialOnly) {
        CarInfoStep2Activity step2 = step2(TIANHE, "A" + plateBody);
        CarTypePicker picker = openPicker(step2, "锋范");
        pickFromList(picker, "PAIC", 0);
        QuotedPriceActivity quotes = quote(step2, picker, commercialOnly);
        settle(() -> "查看报价".equals(text(row(quotes, "中国平安财产保险"), R.id.quoted_price)));
        // company_view opens the quote's detail screen.
        row(quotes, "中国平安财产保险").findViewById(R.id.company_view).performClick();
        QuotedDetailActivity detail = (QuotedDetailActivity) TestApp.next(quotes);
        assertEquals("粤A" + plateBody, text(detail, R.id.insurance_car_license));
        detail.findViewById(R.id.insurance_quoted_buy).performClick();
        InsuranceOrderActivity form = (InsuranceOrderActivity) TestApp.next(detail);
        fill(form);
        return (InsuranceConfirmActivity) TestApp.next(form);
    }

    /** Fills the order form's addressee and address, then places the order. */
    static void fill(InsuranceOrderActivity form) {
        text(form, R.id.addressee_name, "李四");
        text(form, R.id.addressee_tel, "13900139000");
        text(form, R.id.addressee_address, "天河路100号");
        text(form, R.id.owner_user_address, "广东省广州市天河区天河路100号");
        text(form, R.id.owner_user_post, "510000");
        form.findViewById(R.id.insurance_commit_order).performClick();
        // Placing the order starts the next screen only after the backend answers; callers then
        // take it with TestApp.next.
        settle(() -> shadowOf(form).peekNextStartedActivity() != null);
    }

    /** The last quoted car's first plan in the quote history, opened at its first insurer. */
    static QuotedDetailActivity oldQuote(String plate) {
        Activity user = userCentre();
        user.findViewById(R.id.user_history).performClick();
        QuotedCarActivity cars = (QuotedCarActivity) TestApp.next(user);
        RecyclerView carList = (RecyclerView) cars.findViewById(R.id.recycler_view);
        // The history lists quoted cars once they load; the first is taken.
        settle(() -> carList.getChildCount() > 0);
        carList.getChildAt(0).performClick();
        QuotedHistoryActivity history = (QuotedHistoryActivity) TestApp.next(cars);
        RecyclerView plans = (RecyclerView) history.findViewById(R.id.recycler_view);
        // More than two children means the plate header at index 0 and at least the first plan at
        // index 1 have been laid out.
        settle(() -> plans.getChildCount() > 2);
        assertEquals(plate, text(plans.getChildAt(0), R.id.car_license));
        // Opening the plan loads its per-insurer prices into the nested list.
        plans.getChildAt(1).findViewById(R.id.quoted_plan).performClick();
        settle(() -> ((ListView) plans.getChildAt(1).findViewById(R.id.list)).getChildCount() > 0);
        ListView prices = (ListView) plans.getChildAt(1).findViewById(R.id.list);
        // The first insurer's price opens the quote detail.
        prices.getChildAt(0).findViewById(R.id.company_view).performClick();
        return (QuotedDetailActivity) TestApp.next(history);
    }

    /** The order's detail, as the messages and the order list open it. */
    static InsuranceDetailActivity detail(Activity from, String orderNo) {
        // Built directly from an Intent with ORDER_CODE; setup runs the activity through create,
        // start and resume.
        Intent intent = new Intent(from, InsuranceDetailActivity.class).putExtra("ORDER_CODE", orderNo);
        return Robolectric.buildActivity(InsuranceDetailActivity.class, intent).setup().get();
    }

    // ------------------------------------------------------------------ helpers

    /** Lets the screen's clock run (its progress animations) until the condition holds. */
    static void settle(BooleanSupplier condition) {
        // The deadline is measured in wall time, while each pass advances the looper by 300 ms of
        // simulated time and sleeps 10 ms so replies from other threads can be posted.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            // Once 15 real seconds have passed, the test fails with this message instead of
            // looping forever.
            assertTrue("condition not met in 15 s", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static String text(Object root, int id) {
        // Works on an Activity, a Dialog or a View; the found view must be a TextView.
        View view = root instanceof Activity ? ((Activity) root).findViewById(id)
                : root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
        // A missing view gives null, so callers compare with the constant first, as in
        // "x".equals(text(...)).
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /**
     * Overload that writes a field; the view must be an EditText.
     */
    static void text(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static View find(View root, Class<?> type) {
        // Depth-first search in child order; the root itself is tested first and null is returned
        // when nothing matches.
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The quote row of the insurer. */
    static View row(QuotedPriceActivity quotes, String name) {
        RecyclerView list = (RecyclerView) quotes.findViewById(R.id.recycler_view);
        // Waits for more than one row, then matches insurer names among the rows currently laid
        // out.
        settle(() -> list.getChildCount() > 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.company_name))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    static View item(CarTypePicker picker, int position) {
        ListView list = (ListView) picker.findViewById(R.id.list_view);
        // A null convertView makes the adapter build a new view for the position, so rows that are
        // not on screen can be read too.
        return list.getAdapter().getView(position, null, list);
    }

    /** The screen a finished activity returns to, with its result delivered. */
    static <T extends Activity> T backTo(Activity child, T parent) {
        // Returns the parent so a call can be chained, as in text(backTo(info, step2), …).
        returnTo(child, parent);
        return parent;
    }

    static void returnTo(Activity child, Activity parent) {
        // The child must already be finishing; its result code and data are then delivered to the
        // parent and the main looper is run.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        TestApp.idle();
    }

    /** The code in the dialog's check-code image, as the user reads it off the picture. */
    static String codeShown(Dialog dialog) {
        // A drawable must be shown before a code counts as shown; the code itself comes from the
        // backend's last issued check code.
        assertNotNull(((android.widget.ImageView) dialog.findViewById(R.id.ins_verification_image)).getDrawable());
        return TestApp.backend().api(InsuranceApi.class).lastCheckCode();
    }

    static void enterCode(Dialog dialog, String code) {
        // Fills exactly four boxes, one character each, so the code needs at least four characters
        // and anything after the fourth is ignored.
        for (int i = 0; i < 4; i++) {
            ((EditText) dialog.findViewById(boxId(i))).setText(String.valueOf(code.charAt(i)));
        }
        // Returns when the dialog closes or its code image is gone or hidden, which happens both
        // on acceptance and when a wrong code starts a new query.
        settle(() -> !dialog.isShowing() || dialog.findViewById(R.id.ins_verification_image) == null
                || !dialog.findViewById(R.id.ins_verification_image).isShown());
    }

    static int boxId(int i) {
        // Maps box index 0 to 3 to its view id; any other index throws.
        return new int[] {R.id.ins_verification_text0, R.id.ins_verification_text1, R.id.ins_verification_text2,
                R.id.ins_verification_text3}[i];
    }

    static String fetch(String url) {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole stream a single token, so next() returns the full
            // page; any failure is rethrown as IllegalStateException.
            return s.useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String link(String html) {
        // Takes the first double-quoted href in the page and fails the test if there is none.
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(m.find());
        return m.group(1);
    }

    /** The user taps the page's first link; the bridge web view's own client takes it. */
    static void tapLink(WebView web, String html) {
        // Only the shown page's WebViewClient is called, since Robolectric's web view never loads
        // the page itself.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(html));
        TestApp.idle();
    }
}
