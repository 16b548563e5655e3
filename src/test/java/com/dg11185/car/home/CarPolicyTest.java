/*
 * Drives the policy tab of a garage car's detail screen under Robolectric. Each test logs in,
 * saves a car on the server with HomeScreens.saveCar, opens it through GarageTest.openFirstCar and
 * reads rows of the second tab's RecyclerView. fill walks the policy form in the order the screen
 * expects: scope, date dialog, insurer picker, premium, then save. It depends on HomeScreens.open
 * having recorded each screen's request code, so that returnResult can hand results back by hand.
 * Login state is cleared before and after every test, so each one starts logged out.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dg11185.car.R;
import com.dg11185.car.data.UserData;
import com.dg11185.car.TestApp;
import com.dg11185.car.home.car.CarDetailActivity;
import com.dg11185.car.home.car.InsCompanyPicker;
import com.dg11185.car.home.car.InsOrderEditActivity;
import com.dg11185.ui.InsLaunchDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CarPolicyTest {

    /**
     * Runs on both sides of every test because UserData keeps the login between tests; destroy is
     * only called when a user is logged in.
     */
    @Before
    @After
    public void loggedOut() {
        if (UserData.isEnable()) {
            UserData.destroy();
        }
    }

    /** The garage car's policy list on the second tab of its detail screen. */
    static RecyclerView policies(CarDetailActivity detail) {
        // Index 1 is the policy tab; HomeScreens.tab selects it first, so its fragment has a view
        // to search.
        return (RecyclerView) HomeScreens.tab(detail, 1).findViewById(R.id.recycler_view);
    }

    /** Fills the policy form: scope, start today, insurer, premium; saves and hands the result back. */
    static void fill(CarDetailActivity detail, InsOrderEditActivity edit, int scope, String company, String price) {
        // The positive button (button1) of the date dialog accepts the preset date; the 365-day
        // countdowns asserted later show that the policy starts today.
        click(edit.findViewById(scope));
        click(edit.findViewById(R.id.ins_order_valid_time));
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        click(edit.findViewById(R.id.ins_order_company));
        // open records the picker's request code; without it, returnResult below would fail its
        // "not opened for a result" check.
        InsCompanyPicker picker = (InsCompanyPicker) open(edit);
        ListView companies = (ListView) picker.findViewById(R.id.list_view);
        // The insurer list fills after the screen opens. Waiting for all three entries keeps pick
        // from failing with "no entry".
        TestApp.await(() -> companies.getAdapter().getCount() == 3);
        pick(companies, company);
        returnResult(edit, picker);
        type(edit.findViewById(R.id.ins_order_price), price);
        click(edit.findViewById(R.id.ins_order_operate));
        // returnResult asserts that the started screen is finishing, so the save must have closed
        // the form first.
        TestApp.await(edit::isFinishing);
        returnResult(detail, edit);
    }

    @Test
    public void addEditAndDeleteOwnPolicy() {
        // Each test in this file uses its own phone number, and the car is saved before the main
        // screen starts so that the garage loads it.
        TestApp.login("13900000301");
        HomeScreens.saveCar("粤A12345", HomeData.GZ, "广州", "LSVAB2BR5EN123456", "CFB123456", 501);
        CarDetailActivity detail = GarageTest.openFirstCar(TestApp.startMain());
        RecyclerView list = policies(detail);
        TestApp.await(() -> HomeScreens.shows(row(list, 0), "未检测到车辆投保信息，请补充！"));

        click(row(list, 0).findViewById(R.id.insurance_order_info));
        fill(detail, (InsOrderEditActivity) open(detail), R.id.ins_order_type_commerce, "中国平安", "3200");
        // Three rows after the save. The new policy is row 0, and because it starts today its
        // countdown reads 365 days.
        TestApp.await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("中国平安财产保险", text(row(list, 0), R.id.insurance_company));
        assertEquals("距商业险到期剩 365 天", text(row(list, 0), R.id.insurance_order_info));

        click(row(list, 0).findViewById(R.id.insurance_order_item));
        InsOrderEditActivity edit = (InsOrderEditActivity) open(detail);
        // The stored premium comes back as decimal text, so 3200 shows as 3200.0.
        assertEquals("3200.0", text(edit.getWindow().getDecorView(), R.id.ins_order_price));
        // A lone dot is refused with a toast and the form stays open, so fill goes on with the
        // same screen.
        type(edit.findViewById(R.id.ins_order_price), ".");
        click(edit.findViewById(R.id.ins_order_operate));
        assertEquals("请填入保费金额", ShadowToast.getTextOfLatestToast());
        // Changing scope and insurer on the open form edits the same policy: after the delete the
        // list drops from three rows to two.
        fill(detail, edit, R.id.ins_order_type_traffic, "中国人民", "950");
        TestApp.await(() -> HomeScreens.shows(row(list, 0), "中国人民财产保险"));
        assertEquals("距交强险到期剩 365 天", text(row(list, 0), R.id.insurance_order_info));
        // while that 交强险 runs, a policy added beside it can't be one too
        click(row(list, 1).findViewById(R.id.item_car_ins_add));
        InsOrderEditActivity another = (InsOrderEditActivity) open(detail);
        assertEquals("交强险尚未过期，无法重复添加", ShadowToast.getTextOfLatestToast());
        // After the refusal toast, the new form falls back to the commercial scope.
        assertTrue(((RadioButton) another.findViewById(R.id.ins_order_type_commerce)).isChecked());
        // Finished without a result because nothing was saved; returnResult would fail here.
        another.finish();

        click(row(list, 0).findViewById(R.id.insurance_order_item));
        InsOrderEditActivity delete = (InsOrderEditActivity) open(detail);
        // On an existing policy, the title-bar action text deletes it.
        click(delete.findViewById(R.id.title_bar_action_text));
        TestApp.await(delete::isFinishing);
        returnResult(detail, delete);
        // Two rows with the no-policy prompt on top: the same state the car had before any policy
        // was added.
        TestApp.await(() -> list.getAdapter().getItemCount() == 2
                && HomeScreens.shows(row(list, 0), "未检测到车辆投保信息，请补充！"));
    }

    @Test
    public void policyListShowsStateAndLaunchSheetDialsInsurer() {
        TestApp.login("13900000302");
        HomeScreens.saveCar("粤A12345", HomeData.GZ, "广州", "LSVAB2BR5EN123456", "CFB123456", 501);
        // The policy starts 30 days ahead and runs for 365 days, so row 0 counts down to its start
        // and not to its expiry.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 30);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 365);
        HomeScreens.savePolicy("粤A12345", 1, "A", day.format(start.getTime()), day.format(end.getTime()));
        CarDetailActivity detail = GarageTest.openFirstCar(TestApp.startMain());
        RecyclerView list = policies(detail);
        TestApp.await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("距车险生效剩 30 天", text(row(list, 0), R.id.insurance_order_info));
        // substring(0, 9) keeps the five characters of 保险起讫： plus the four digits of the start
        // year.
        assertEquals("保险起讫：" + start.get(Calendar.YEAR), text(row(list, 0), R.id.insurance_order_duration).substring(0, 9));

        CheckedTextView launch = (CheckedTextView) row(list, 0).findViewById(R.id.insurance_order_launch);
        // The launch toggle becomes checked and opens an InsLaunchDialog.
        click(launch);
        assertTrue(launch.isChecked());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InsLaunchDialog);
        // The call button starts a dial intent, not a direct call, with the insurer's number
        // 95511.
        click(dialog.findViewById(R.id.dialog_insurance_call));
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95511", dial.getDataString());
    }
}
