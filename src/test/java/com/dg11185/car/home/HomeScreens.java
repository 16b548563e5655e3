package com.dg11185.car.home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.dg11185.car.R;

import com.dg11185.car.TestApp;
import com.dg11185.car.data.UserData;
import com.dg11185.car.net.BaseHttpIn;
import com.dg11185.car.net.car.CarEditHttpIn;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/** Small steps the home and garage tests share: clicks, rows, picks and results. */
public final class HomeScreens {

    private HomeScreens() {
    }

    public static void click(View view) {
        assertNotNull(view);
        view.performClick();
        TestApp.idle();
    }

    /** Types into a field as a user does: the field takes the focus, then the text. */
    public static void type(View field, String text) {
        field.requestFocus();
        // The activity's current focus is set on its shadow as well, so screen code that asks for
        // the focused view finds this field.
        shadowOf((Activity) field.getContext()).setCurrentFocus(field);
        ((EditText) field).setText(text);
        TestApp.idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view of one tab of a screen's ViewPager. */
    public static View tab(Activity activity, int index) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(index);
        TestApp.idle();
        // The fragment's view exists only after the pager has moved to the tab and the main looper
        // has run.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** The laid-out view of an adapter position of a RecyclerView. */
    public static View row(RecyclerView list, int position) {
        TestApp.idle();
        // An unlaid list has width 0, so 320 px is used instead. A height of 6000 lays out every
        // row of these short lists, so findViewByPosition also finds rows below the visible area.
        int width = list.getWidth() > 0 ? list.getWidth() : 320;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, 6000);
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("no row " + position, row);
        return row;
    }

    /** Whether a view or one of its children is a TextView whose text starts with the given text. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            // Matches by prefix, so "广东" finds "广东省". The search stops at the first TextView that
            // matches.
            return ((TextView) view).getText().toString().startsWith(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the entry of a list that shows a text starting with the given name. */
    public static void pick(AdapterView<?> list, String name) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A fresh view is built for each entry (no convertView); that view, not the on-screen
            // row, is the one clicked.
            View view = adapter.getView(i, null, list);
            if (shows(view, name)) {
                list.performItemClick(view, i, adapter.getItemId(i));
                TestApp.idle();
                return;
            }
        }
        fail("no entry " + name);
    }

    /** Request codes of the screens opened with {@link #open}, by screen. */
    private static final Map<Activity, Integer> requestCodes = new HashMap<>();

    /** Creates, starts and resumes the screen {@code from} started last, noting its request code. */
    public static Activity open(Activity from) {
        Activity started = TestApp.next(from);
        ShadowActivity.IntentForResult forResult;
        // Pops for-result records until one has the same intent and extras. Extras are compared by
        // their string form because Bundle has no value equality. A screen started without a
        // result gets no code, and returnResult then fails.
        while ((forResult = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (forResult.intent.filterEquals(started.getIntent())
                    && String.valueOf(forResult.intent.getExtras()).equals(String.valueOf(started.getIntent().getExtras()))) {
                requestCodes.put(started, forResult.requestCode);
                break;
            }
        }
        return started;
    }

    /** Hands the result a finished screen set back to the screen that opened it for a result. */
    public static void returnResult(Activity caller, Activity started) {
        // Lets finish() and setResult() run before the result is read.
        TestApp.idle();
        ShadowActivity shadow = shadowOf(started);
        assertTrue(started.isFinishing());
        Integer code = requestCodes.remove(started);
        assertNotNull("not opened for a result", code);
        // onActivityResult is protected, so it is called by reflection with the recorded request
        // code and the result the screen set.
        ReflectionHelpers.callInstanceMethod(Activity.class, caller, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, code),
                ReflectionHelpers.ClassParameter.from(int.class, shadow.getResultCode()),
                ReflectionHelpers.ClassParameter.from(Intent.class, shadow.getResultIntent()));
        TestApp.idle();
    }

    /** Enters a policy bought elsewhere for a garage car through the app's own request. */
    public static void savePolicy(String carNumber, int companyId, String scope, String begin, String end) {
        BaseHttpIn in = new BaseHttpIn();
        in.setMethodName("insurance/addMakeupInsOrd.do");
        in.addData("userId", UserData.getInstance().id, true);
        in.addData("insureCompId", companyId, true);
        in.addData("quoteScope", scope, true);
        in.addData("carNumber", carNumber, true);
        in.addData("totalRealPrm", 4200, true);
        in.addData("insrncBgnTm", begin, true);
        in.addData("insrncEndTm", end, true);
        in.addData("trafficBgnTm", begin, true);
        in.addData("trafficEndTm", end, true);
        TestApp.send(in);
    }

    /** Saves a car to the logged-in user's garage on the server through the app's own request. */
    public static void saveCar(String carNumber, String areaNum, String areaName, String frameNo, String engineNo, int seriesId) {
        CarEditHttpIn in = new CarEditHttpIn();
        in.addData("carNumber", carNumber, true);
        in.addData("areaNum", areaNum, true);
        in.addData("areaName", areaName, true);
        in.addData("userId", UserData.getInstance().id, true);
        in.addData("frameNo", frameNo, true);
        in.addData("engineNo", engineNo, true);
        in.addData("seriesId", seriesId, true);
        TestApp.send(in);
    }
}
