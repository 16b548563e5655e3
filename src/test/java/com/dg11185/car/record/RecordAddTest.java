/*
 * Checks adding car expense records by type, quickly and by voice, then editing, deleting and
 * keeping dates, times and places. Each test logs in with one plate through RecordTestBase, opens
 * the record tab in main, and reads back what was saved with stored(CAR). Forms are reached by
 * clicks and TestApp.next, and their results are handed back up the chain with returnResult before
 * the bill list or RecordData totals are checked. Voice entry reads the car.voice system property,
 * which the @After method clears so one test's phrase cannot reach the next, and
 * SpeechSynthesizer.spoken keeps what the app said.
 */
package com.dg11185.car.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.dg11185.car.R;
import com.dg11185.car.TestApp;
import com.dg11185.ui.FirstVoiceDialog;
import com.dg11185.ui.RecognizerDialog;
import com.dg11185.ui.sheet.MyBottomSheetDialog;
import com.iflytek.cloud.SpeechSynthesizer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding records (by type, quickly, by voice) and editing or deleting one. */
@RunWith(RobolectricTestRunner.class)
public class RecordAddTest extends RecordTestBase {

    /**
     * The single plate every test logs in with and reads stored records for.
     */
    private static final String CAR = "粤A30003";

    @After
    public void noVoice() {
        System.clearProperty("car.voice");
    }

    @Test
    public void addRecordByType() {
        loginWithCars(CAR);
        openRecordTab();
        view(R.id.record_add_one).performClick();
        SelectRecordTypeActivity select = (SelectRecordTypeActivity) TestApp.next(main);
        GridView types = (GridView) select.findViewById(R.id.record_type_grid);
        // The type grid offers 11 record types.
        assertEquals(11, types.getAdapter().getCount());
        // In both add tests the saved typeId is the grid position plus one: position 3 here saves
        // typeId 4, and position 0 in quickAdd saves 1.
        types.performItemClick(null, 3, 3);
        GasUpActivity form = (GasUpActivity) TestApp.next(select);
        assertEquals("加油", text(form, R.id.title_bar_title));
        ((EditText) form.findViewById(R.id.record_money_edittext)).setText("300");
        ((EditText) form.findViewById(R.id.record_distance_edittext)).setText("12000");

        form.findViewById(R.id.record_gas_edittext).performClick();
        MyBottomSheetDialog sheet = (MyBottomSheetDialog) ShadowDialog.getLatestDialog();
        RecyclerView options = (RecyclerView) sheet.findViewById(R.id.list_view);
        // Measuring at 480 pixels wide, with height capped at 2000, and then laying out gives the
        // sheet's list its view holders; without a layout, position 2 would have none to click.
        options.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        options.layout(0, 0, 480, options.getMeasuredHeight());
        options.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Picking an option must close the sheet and write the fuel grade into the form.
        assertFalse(sheet.isShowing());
        assertEquals("95#", text(form, R.id.record_gas_edittext));

        // The form fills in its own location later, so that fill must arrive before the map is
        // opened.
        TestApp.await(() -> text(form, R.id.record_location_edittext).length() > 0);
        form.findViewById(R.id.record_location_edittext).performClick();
        RecordMapActivity map = (RecordMapActivity) TestApp.next(form);
        ListView places = (ListView) map.findViewById(R.id.record_map_list);
        TestApp.await(() -> places.getAdapter().getCount() > 0);
        places.performItemClick(null, 0, 0);
        assertTrue(map.isFinishing());
        // The map's result is passed to the form by hand, and the chosen place is read only after
        // that.
        returnResult(map, form);
        String place = text(form, R.id.record_location_edittext);

        form.findViewById(R.id.record_add_button_tv).performClick();
        TestApp.await(() -> stored(CAR).length() == 1);
        JSONObject saved = stored(CAR).optJSONObject(0);
        assertEquals(4, saved.optInt("typeId"));
        assertEquals(300, saved.optDouble("money"), 0.01);
        assertEquals("95#", saved.optString("item"));
        assertEquals(12000, saved.optInt("distince"));
        assertEquals(place, saved.optString("address"));
        TestApp.await(form::isFinishing);
        // The form's result reaches the type screen, which must then finish and pass a result on
        // to main; after that the bill list shows one group.
        returnResult(form, select);
        assertTrue(select.isFinishing());
        returnResult(select, main);
        TestApp.await(() -> fragment.getView().<ExpandableListView>findViewById(R.id.record_expandablelistview)
                .getExpandableListAdapter().getGroupCount() == 1);
    }

    @Test
    public void quickAdd() {
        loginWithCars(CAR);
        openRecordTab();
        view(R.id.record_quick_add).performClick();
        AddRecordActivity add = (AddRecordActivity) TestApp.next(main);
        add.findViewById(R.id.title_bar_action_text).performClick();
        assertEquals("请选择记录类型", ShadowToast.getTextOfLatestToast());
        GridView types = (GridView) add.findViewById(R.id.record_type_grid);
        types.performItemClick(null, 0, 0);
        assertEquals("洗车", text(add, R.id.record_quick_type));
        ((EditText) add.findViewById(R.id.record_quick_money)).setText(".");
        // A lone dot is rejected as an amount, just as saving with no type chosen was rejected
        // above.
        add.findViewById(R.id.title_bar_action_text).performClick();
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.record_quick_money)).setText("35");
        ((EditText) add.findViewById(R.id.record_quick_remark)).setText("精洗");
        add.findViewById(R.id.title_bar_action_text).performClick();
        TestApp.await(add::isFinishing);
        JSONObject saved = stored(CAR).optJSONObject(0);
        assertEquals(1, saved.optInt("typeId"));
        assertEquals(35, saved.optDouble("money"), 0.01);
        assertEquals("精洗", saved.optString("remark"));
        returnResult(add, main);
        // totalMoney is static, so it reflects the new record only after main receives the result.
        TestApp.await(() -> com.dg11185.car.data.RecordData.totalMoney == 35);
    }

    @Test
    public void voiceAddAfterFirstUseHelp() {
        loginWithCars(CAR);
        openRecordTab();
        // Opening the record tab for the first time shows the voice help dialog.
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof FirstVoiceDialog);
        View tips = help.findViewById(R.id.ll_voice_tips);
        // The tips block must sit just above the target: its offset plus its height equals the
        // target's offset, within one pixel.
        assertEquals(help.findViewById(R.id.target).getTranslationY(), tips.getTranslationY() + tips.getHeight(), 1);
        // The phrase is set before the long press so that recognition reads it.
        System.setProperty("car.voice", "洗车三十五块");
        help.findViewById(R.id.btn_voice_record).performLongClick();
        TestApp.idle();
        assertFalse(help.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof RecognizerDialog);
        // Each check moves the clock by 50 ms, letting delayed recognition and saving steps run
        // until one record is stored.
        TestApp.await(() -> {
            passTime(50);
            return stored(CAR).length() == 1;
        });
        JSONObject saved = stored(CAR).optJSONObject(0);
        assertEquals(1, saved.optInt("typeId"));
        assertEquals(35, saved.optDouble("money"), 0.01);
        assertEquals("洗车三十五块", saved.optString("remark"));
        TestApp.await(() -> {
            passTime(100);
            return SpeechSynthesizer.spoken.contains("记录保存成功");
        });
        // The spoken summary shows the amount as a double, so 35 is read out as 35.0.
        assertTrue(SpeechSynthesizer.spoken.contains("洗车35.0元"));

        System.setProperty("car.voice", "吃饭三十元");
        // A second phrase naming no known expense type goes through the tab's own voice button and
        // must save nothing.
        view(R.id.btn_voice_record).performClick();
        passTime(200);
        assertEquals("没有此费用类型，请重新录入", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored(CAR).length());

        // the help shows only on the first use
        Dialog last = ShadowDialog.getLatestDialog();
        // Reopening the tab must not raise a new dialog; the latest dialog is compared by
        // identity.
        openRecordTab();
        assertTrue(ShadowDialog.getLatestDialog() == last);
    }

    @Test
    public void editAndDeleteRecord() {
        loginWithCars(CAR);
        // A record with type 2 opens as the parking form.
        record(CAR, day(0), 2, 15, "商场");
        openRecordTab();
        ExpandableListView bills = view(R.id.record_expandablelistview);
        // Flat position 1 is the first child under group 0, since position 0 is the group header.
        bills.performItemClick(null, 1, 0);
        GasUpActivity form = (GasUpActivity) TestApp.next(main);
        assertEquals("停车", text(form, R.id.title_bar_title));
        assertEquals(View.VISIBLE, form.findViewById(R.id.record_delete).getVisibility());
        ((EditText) form.findViewById(R.id.record_money_edittext)).setText("20");
        form.findViewById(R.id.title_bar_action_text).performClick();
        TestApp.await(form::isFinishing);
        assertEquals(1, stored(CAR).length());
        assertEquals(20, stored(CAR).optJSONObject(0).optDouble("money"), 0.01);
        returnResult(form, main);
        TestApp.await(() -> com.dg11185.car.data.RecordData.totalMoney == 20);

        // The same row is opened again, now holding the edited amount, and this time it is
        // deleted.
        bills.performItemClick(null, 1, 0);
        GasUpActivity again = (GasUpActivity) TestApp.next(main);
        again.findViewById(R.id.record_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.await(again::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored(CAR).length());
        assertNotNull(again);
    }

    @Test
    public void formKeepsRecordDateTimeExpiryAndPlace() {
        loginWithCars(CAR);
        String month = day(0).substring(0, 6);   // the bill list shows the viewed month
        // Records on the 2nd list before those on the 1st, so the parking record is group 0 and
        // the insurance record is group 1.
        record(CAR, month + "02", 2, 15, "", 23.13, 113.27, "天河停车场");
        record(CAR, month + "01", 8, 3000, "");
        openRecordTab();
        ExpandableListView bills = view(R.id.record_expandablelistview);
        bills.performItemClick(null, 1, 0);
        GasUpActivity parking = (GasUpActivity) TestApp.next(main);
        assertEquals("天河停车场", text(parking, R.id.record_location_edittext));

        bills.expandGroup(1);
        // With both groups open, position 0 is group 0's header, 1 its child, 2 group 1's header
        // and 3 the insurance record.
        bills.performItemClick(null, 3, 0);
        GasUpActivity form = (GasUpActivity) TestApp.next(main);
        assertEquals("保险", text(form, R.id.title_bar_title));
        form.findViewById(R.id.record_effective_time_edittext).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so month 5 must show as 06.
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(2028, 5, 30);
        picker.findViewById(android.R.id.button1).performClick();
        form.findViewById(R.id.record_date_edittext2).performClick();
        picker = ShadowDialog.getLatestDialog();
        TimePicker time = find(picker.getWindow().getDecorView(), TimePicker.class);
        time.setCurrentHour(18);
        time.setCurrentMinute(45);
        picker.findViewById(android.R.id.button1).performClick();
        assertEquals("2028-06-30", text(form, R.id.record_effective_time_edittext));
        assertEquals("18:45", text(form, R.id.record_date_edittext2));
        form.findViewById(R.id.title_bar_action_text).performClick();
        TestApp.await(form::isFinishing);
        // Index 1 is the insurance record, seeded second. Its date must stay unchanged, the time
        // is saved as 184500, and the expiry goes into option1 as digits only.
        JSONObject saved = stored(CAR).optJSONObject(1);
        assertEquals(month + "01", saved.optString("recordDate"));
        assertEquals("184500", saved.optString("recordTime"));
        assertEquals("20280630", saved.optString("option1"));
    }

    /**
     * Searches depth-first, the root first, and returns the first view of the type; it returns
     * null if none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
