/*
 * Logs in as a manager, finds himself and binds, which opens his performance screen. It checks the
 * first page and the total, and loads the second page by scrolling to the end. It opens one
 * record's detail dialog and checks its fields, including the coloured payment amount. A fresh
 * login must then still carry his manager id and show the performance entry.
 */
package com.dg11185.car.home.user;

import static com.dg11185.car.home.user.UserScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.TestApp;
import com.dg11185.car.data.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyPerformanceActivityTest {

    /** A manager finds himself, binds to see his performance, loads the next page and opens a record; his later login keeps it. */
    @Test
    public void performance() {
        UserActivity user = UserScreens.openUserCenter("13800001001");
        MyManagerActivity manager = (MyManagerActivity) UserScreens.open(user, R.id.user_manager);
        UserScreens.findManager(manager, 440106, "13800001001");
        // Finding his own phone gives the bind button a different label, and UserData already
        // carries his manager id before binding.
        assertEquals("绑定查看业绩", text(manager, R.id.btn_bind));
        assertEquals(1001, UserData.getInstance().managerId);
        manager.findViewById(R.id.btn_bind).performClick();
        // Binding himself finishes the manager screen and starts the performance screen, which
        // TestApp.next returns.
        TestApp.await(manager::isFinishing);
        MyPerformanceActivity perf = (MyPerformanceActivity) TestApp.next(manager);

        RecyclerView list = (RecyclerView) perf.findViewById(R.id.performance_list);
        TestApp.await(() -> list.getAdapter().getItemCount() == 10);
        // The field joins a label, a line break and the total with two decimals.
        assertEquals("总收益\n62.60", text(perf, R.id.tv_my_score));
        // 滑到底部加载第二页：只加上第二页的 2 条
        list.scrollBy(0, 100000);
        TestApp.idle();
        // After scrolling past the end, the activity's own scroll listener is called with
        // SCROLL_STATE_IDLE, which starts loading the next page.
        perf.scrollListener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        TestApp.await(() -> list.getAdapter().getItemCount() == 12);
        // Idling once more and rechecking shows the count stays at 12 after the second page
        // arrives.
        TestApp.idle();
        assertEquals(12, list.getAdapter().getItemCount());

        // Scrolling back to the top gives row 0 a view holder so it can be clicked.
        list.scrollToPosition(0);
        TestApp.idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The label before the value is four characters long, so a longer text means the plate
        // number has been filled in.
        TestApp.await(() -> ((TextView) dialog.findViewById(R.id.car_no)).length() > 4);
        assertEquals("车牌号：粤A12345", ((TextView) dialog.findViewById(R.id.car_no)).getText().toString());
        assertEquals("商业险保期：2026-12-01-2027-11-30", ((TextView) dialog.findViewById(R.id.insurance_commerce_time)).getText().toString());
        assertEquals("交强险保期：2026-12-05-2027-12-04", ((TextView) dialog.findViewById(R.id.insurance_traffic_time)).getText().toString());
        CharSequence payment = ((TextView) dialog.findViewById(R.id.insurance_payment)).getText();
        assertEquals("支付保费：4860.00元", payment.toString());
        assertTrue(payment instanceof Spanned);
        // The label "支付保费：" is five characters, so the span counted is one that covers part of the
        // amount from index 5 onwards.
        assertEquals(1, ((Spanned) payment).getSpans(5, payment.length(), ForegroundColorSpan.class).length);

        // logging in again, he is still the manager and sees his performance
        UserActivity again = UserScreens.openUserCenter("13800001001");
        assertEquals(1001, UserData.getInstance().managerId);
        assertTrue(again.findViewById(R.id.user_performance_item).isShown());
    }
}
