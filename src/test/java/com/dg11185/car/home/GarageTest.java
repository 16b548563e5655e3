/*
 * Covers the garage flows end to end under Robolectric. They include adding a car from the home
 * list with city, model and insurance expiry, editing and deleting it, and querying violations
 * from a car's detail screen or as a one-off. pickCity and openFirstCar are shared with
 * CarPolicyTest. Both wait for data that loads after a screen opens, using TestApp.await, and
 * deliver activity results by hand through HomeScreens.open and returnResult. Tests that need a
 * car log in and save it on the server before starting the main screen; the login is cleared
 * before and after each test.
 */
package com.dg11185.car.home;

import static com.dg11185.car.home.HomeScreens.click;
import static com.dg11185.car.home.HomeScreens.open;
import static com.dg11185.car.home.HomeScreens.pick;
import static com.dg11185.car.home.HomeScreens.returnResult;
import static com.dg11185.car.home.HomeScreens.row;
import static com.dg11185.car.home.HomeScreens.text;
import static com.dg11185.car.home.HomeScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bigkoo.pickerview.TimePickerView;
import com.dg11185.car.MainActivity;
import com.dg11185.car.R;
import com.dg11185.car.TestApp;
import com.dg11185.car.data.UserData;
import com.dg11185.car.db.bean.Car;
import com.dg11185.car.home.car.CarBrandActivity;
import com.dg11185.car.home.car.CarDetailActivity;
import com.dg11185.car.home.car.CarEditActivity;
import com.dg11185.car.home.car.VrQueryActivity;
import com.dg11185.car.home.car.VrResultActivity;
import com.dg11185.car.home.insurance.CarInfoStep1Activity;
import com.dg11185.car.home.user.LoginActivity;
import com.dg11185.car.mall.CityPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GarageTest {

    /**
     * UserData keeps the login across tests, so clearing it on both sides gives every test a
     * logged-out start.
     */
    @Before
    @After
    public void loggedOut() {
        if (UserData.isEnable()) {
            UserData.destroy();
        }
    }

    /** Picks a province and one of its cities in the city picker the screen opened. */
    static void pickCity(android.app.Activity from, String province, String city) {
        CityPicker provinces = (CityPicker) open(from);
        pick((ListView) provinces.findViewById(R.id.list), province);
        // Picking a province starts a second CityPicker for its cities. The test waits until it
        // has been started before opening it, then waits for its list to load.
        TestApp.await(() -> shadowOf(provinces).peekNextStartedActivity() != null);
        CityPicker cities = (CityPicker) open(provinces);
        TestApp.await(() -> ((ListView) cities.findViewById(R.id.list)).getAdapter().getCount() > 0);
        pick((ListView) cities.findViewById(R.id.list), city);
        // Results go back innermost first. The city picker's result goes to the province picker,
        // which must then be finishing itself before its result can go to the caller.
        returnResult(provinces, cities);
        returnResult(from, provinces);
    }

    static CarDetailActivity openFirstCar(MainActivity main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        // Row 0 holds the add-car, violation and weather views, and row 1 the first car. The test
        // waits for both the two rows and the single garage car so the click hits a loaded car.
        TestApp.await(() -> list.getAdapter().getItemCount() == 2 && UserData.getInstance().garage.size() == 1);
        click(row(list, 1));
        return (CarDetailActivity) open(main);
    }

    @Test
    public void addCarWithModelAndExpiryAfterLogin() {
        MainActivity main = TestApp.startMain();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        click(row(list, 0).findViewById(R.id.home_add_car));
        CarEditActivity edit = (CarEditActivity) open(main);
        assertEquals("添加车辆", text(edit.getWindow().getDecorView(), R.id.title_bar_title));
        click(edit.findViewById(R.id.car_city));
        pickCity(edit, "广东", "广州");
        assertEquals("广州市", text(edit.getWindow().getDecorView(), R.id.car_city));
        // Typed in lowercase with no prefix picked, yet the saved license below reads 粤B12345.
        type(edit.findViewById(R.id.car_license_suffix), "b12345");

        // logged out, saving sends the user to log in first
        click(edit.findViewById(R.id.car_operate));
        // The login screen is only started, never run. The test logs in directly and continues
        // with the same form.
        Intent login = shadowOf(edit).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        TestApp.login("13900000201");
        click(edit.findViewById(R.id.car_type));
        CarBrandActivity brands = (CarBrandActivity) open(edit);
        ListView brandList = (ListView) brands.findViewById(R.id.list_view);
        // The test backend offers eight brands. Picking one loads its series into the
        // RecyclerView, and tapping the first returns "大众 - 帕萨特" to the form.
        TestApp.await(() -> brandList.getAdapter().getCount() == 8);
        pick(brandList, "大众");
        RecyclerView series = (RecyclerView) brands.findViewById(R.id.recycler_view);
        TestApp.await(() -> series.getAdapter().getItemCount() == 2);
        click(row(series, 0));
        returnResult(edit, brands);
        assertEquals("大众 - 帕萨特", text(edit.getWindow().getDecorView(), R.id.car_type));
        click(edit.findViewById(R.id.car_insurance_expiry));
        // The expiry picker's positive button accepts its preset date. The date is read back from
        // the field instead of being computed.
        TimePickerView picker = (TimePickerView) ShadowDialog.getLatestDialog();
        click(picker.findViewById(android.R.id.button1));
        String expiry = text(edit.getWindow().getDecorView(), R.id.car_insurance_expiry);

        click(edit.findViewById(R.id.car_operate));
        TestApp.await(edit::isFinishing);
        Car car = UserData.getInstance().garage.get(0);
        assertEquals("粤B12345", car.license);
        assertEquals("帕萨特", car.series.name);
        assertEquals(expiry, car.insExpiry);
        assertEquals("粤B12345", text(row(list, 1), R.id.car_license));
        assertEquals("车险到期：" + expiry, text(row(list, 1), R.id.car_insurance_expiry));
        // insurance that ends within 30 days brings a reminder that opens its renewal
        CarInfoStep1Activity renew = (CarInfoStep1Activity) TestApp.openNewestMessage(main, "车险到期提醒");
        // The renewal screen is prefilled with the license body without its province prefix.
        assertEquals("B12345", text(renew.getWindow().getDecorView(), R.id.insurance_car_license_body));
    }

    @Test
    public void carAddedWithoutModelStillOpens() {
        TestApp.login("13900000204");
        MainActivity main = TestApp.startMain();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        click(row(list, 0).findViewById(R.id.home_add_car));
        CarEditActivity edit = (CarEditActivity) open(main);
        // with no field focused yet, the expiry picker still opens
        click(edit.findViewById(R.id.car_insurance_expiry));
        // Dismissed without a choice; only the opening of the picker is under test.
        ShadowDialog.getLatestDialog().dismiss();
        click(edit.findViewById(R.id.car_city));
        pickCity(edit, "广东", "深圳");
        click(edit.findViewById(R.id.car_license_prefix));
        // The prefix comes from a grid dialog, picked by its character.
        pick((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.license_prefix), "粤");
        type(edit.findViewById(R.id.car_license_suffix), "C12345");
        click(edit.findViewById(R.id.car_operate));
        TestApp.await(edit::isFinishing);
        // No model was chosen, yet the saved car still has a series object, and its detail screen
        // is opened next.
        assertNotNull(UserData.getInstance().garage.get(0).series);
        assertEquals("粤C12345", text(row(list, 1), R.id.car_license));
        CarDetailActivity detail = openFirstCar(main);
        assertEquals("粤C12345", text(detail.findViewById(R.id.toolbar), R.id.title_bar_title));
    }

    @Test
    public void carDetailQueriesViolations() {
        TestApp.login("13900000202");
        HomeScreens.saveCar("粤A12345", HomeData.GZ, "广州", "LSVAB2BR5EN123456", "CFB123456", 501);
        CarDetailActivity detail = openFirstCar(TestApp.startMain());
        assertEquals("粤A12345", text(detail.findViewById(R.id.toolbar), R.id.title_bar_title));
        View violations = HomeScreens.tab(detail, 0);
        // Tab 0 is the violation tab. It settles with the prompt to fetch the latest records while
        // already listing them.
        TestApp.await(() -> text(violations, R.id.progress_state).equals("请点击获取最新的违章信息！"));
        RecyclerView list = (RecyclerView) violations.findViewById(R.id.recycler_view);
        // Row 0 is a reminder counting two records, and the records follow it.
        assertEquals("温馨提示：已完成查询，您当前有2条违章记录", text(row(list, 0), R.id.car_vr_remind));
        assertEquals("机动车违反禁止标线指示的", text(row(list, 1), R.id.violate_action));
        // Tapping the prompt queries again. Once the progress view is gone, the list still holds 3
        // items: the reminder plus the two records.
        click(violations.findViewById(R.id.progress_state));
        TestApp.await(() -> violations.findViewById(R.id.progress_view).getVisibility() == View.GONE);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void editAndDeleteCar() {
        TestApp.login("13900000203");
        HomeScreens.saveCar("粤A12345", HomeData.GZ, "广州", "LSVAB2BR5EN123456", "CFB123456", 501);
        MainActivity main = TestApp.startMain();
        CarDetailActivity detail = openFirstCar(main);
        // The toolbar's action image opens the same edit screen in edit mode, which shows the
        // license suffix without its prefix.
        click(detail.findViewById(R.id.toolbar).findViewById(R.id.title_bar_action_image));
        CarEditActivity edit = (CarEditActivity) open(detail);
        assertEquals("编辑车辆", text(edit.getWindow().getDecorView(), R.id.title_bar_title));
        assertEquals("A12345", text(edit.getWindow().getDecorView(), R.id.car_license_suffix));
        type(edit.findViewById(R.id.car_license_suffix), "A12346");
        click(edit.findViewById(R.id.car_operate));
        TestApp.await(edit::isFinishing);
        // The new suffix reaches both the garage data and the detail title without reopening the
        // detail.
        assertEquals("粤A12346", UserData.getInstance().garage.get(0).license);
        assertEquals("粤A12346", text(detail.findViewById(R.id.toolbar), R.id.title_bar_title));

        click(detail.findViewById(R.id.toolbar).findViewById(R.id.title_bar_action_image));
        CarEditActivity delete = (CarEditActivity) open(detail);
        // Deleting through the title-bar text empties the garage and also finishes the detail
        // screen behind it.
        click(delete.findViewById(R.id.title_bar_action_text));
        TestApp.await(delete::isFinishing);
        assertEquals(0, UserData.getInstance().garage.size());
        assertTrue(detail.isFinishing());
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        // The home list keeps two rows, the second now a car row with a blank license.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("", text(row(list, 1), R.id.car_license));
    }

    @Test
    public void oneOffViolationQuery() {
        MainActivity main = TestApp.startMain();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        click(row(list, 0).findViewById(R.id.home_violate_regulation));
        VrQueryActivity query = (VrQueryActivity) open(main);
        click(query.findViewById(R.id.car_city));
        pickCity(query, "广东", "广州");
        EditText frame = (EditText) query.findViewById(R.id.car_frame_code);
        // For Guangzhou the form asks for the last six frame digits and hides the container of the
        // engine code field.
        assertEquals("请输入车架号后6位", frame.getHint().toString());
        assertEquals(View.GONE, ((View) query.findViewById(R.id.car_engine_code).getParent()).getVisibility());
        type(query.findViewById(R.id.car_license_suffix), "A12345");
        type(frame, "123456");
        click(query.findViewById(R.id.car_vr_query));
        // The query opens a result screen titled with the full license.
        VrResultActivity result = (VrResultActivity) open(query);
        assertEquals("粤A12345", text(result.getWindow().getDecorView(), R.id.title_bar_title));
        RecyclerView violations = (RecyclerView) result.findViewById(R.id.recycler_view);
        TestApp.await(() -> violations.getVisibility() == View.VISIBLE);
        assertEquals("温馨提示：已完成查询，您当前有2条违章记录", text(row(violations, 0), R.id.car_vr_remind));
    }

    @Test
    public void violationQueryTellsUnsupportedCityAndNetworkError() {
        Car car = new Car();
        car.license = "京A12345";
        car.areaNum = "99999";
        car.frameCode = "123456";
        TestApp.backend();
        // The result screen is built directly with the car as an extra, without the query form.
        // Area 99999 is not in the city list, so the screen reports the city as unsupported.
        VrResultActivity result = Robolectric.buildActivity(VrResultActivity.class,
                new Intent().putExtra("CAR", car)).setup().get();
        TestApp.await(() -> text(result.getWindow().getDecorView(), R.id.empty_view_display).equals("暂不支持该城市的违章查询."));

        car.areaNum = HomeData.GZ;
        String url = System.getProperty("car.api.url");
        // a server that answers no JSON: the app reports a network error
        System.setProperty("car.api.url", url + "img/");
        VrResultActivity offline = Robolectric.buildActivity(VrResultActivity.class,
                new Intent().putExtra("CAR", car)).setup().get();
        // The URL is restored right after setup, so only the first request goes to the img/ path
        // and the retry reaches the normal API.
        System.setProperty("car.api.url", url);
        TestApp.await(() -> text(offline.getWindow().getDecorView(), R.id.progress_state).equals("网络出现问题，请点击重试！"));
        click(offline.findViewById(R.id.progress_state));
        // The retry finds no records, so the empty view shows the no-violation text.
        TestApp.await(() -> offline.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE
                && text(offline.getWindow().getDecorView(), R.id.empty_view_display).equals("恭喜您，您的爱车无违章记录！"));
        assertNotNull(offline);
    }
}
