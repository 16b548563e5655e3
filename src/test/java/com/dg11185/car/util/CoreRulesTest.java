/*
 * Runs under Robolectric, so the Android views, the application context and the shared preferences
 * these helpers use are there without a device. Each test feeds fixed inputs to one group of
 * helpers and asserts the exact result, so any change to a rule shows up as a failing value. The
 * login test shares state with the app through the UserData singleton and the preferences it is
 * stored in. restart() drops that singleton by reflection, which forces a fresh read from storage.
 */
package com.dg11185.car.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dg11185.car.MainApp;
import com.dg11185.car.data.UserData;
import com.dg11185.car.data.event.EventDispatcher;
import com.dg11185.car.data.event.UserChangeEvent;
import com.dg11185.car.data.listener.UserChangeListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The rules the screens rest on: validators, ID-card numbers, formatting, the stored login and user events. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void validatorsAcceptGoodAndRejectBadInput() {
        // A mobile number passes only with eleven digits and a leading 1; ten digits or a leading
        // 2 fail.
        assertTrue(Tools.checkTel("13800138000"));
        assertFalse(Tools.checkTel("1380013800"));
        assertFalse(Tools.checkTel("23800138000"));
        assertTrue(Tools.checkEmail("li.ming@example.com"));
        assertFalse(Tools.checkEmail("li.ming@example"));
        assertTrue(Tools.checkName("张三"));
        assertFalse(Tools.checkName("张"));
        assertFalse(Tools.checkName(""));
        assertTrue(Tools.checkLicense("粤A12345"));
        assertTrue(Tools.checkLicense("粤SD12345"));
        assertFalse(Tools.checkLicense("A12345"));
        assertFalse(Tools.checkLicense("粤A1234"));
        assertFalse(Tools.checkLicense("粤AI2345"));
        assertTrue(Tools.checkInsVerification("a9K2"));
        assertFalse(Tools.checkInsVerification("a9K"));
        // An invisible U+FEFF inside otherwise valid input must make the check fail.
        assertFalse(Tools.checkInsVerification("a9\uFEFFK"));
    }

    @Test
    public void idCardNumbersGiveValidityAgeAndSex() {
        // Under the national ID layout this number holds the birth date used by the age check
        // below and the sequence 002, and X is its check character.
        String id18 = "11010519491231002X";
        assertTrue(IdcardUtils.validateIdCard18(id18));
        // The check character is compared regardless of case, so a lower-case x is valid too.
        assertTrue(IdcardUtils.validateIdCard18(id18.toLowerCase()));
        assertFalse(IdcardUtils.validateIdCard18("110105194912310021"));   // wrong check digit
        assertFalse(IdcardUtils.validateIdCard18("11010519491331002X"));   // month 13
        assertFalse(IdcardUtils.validateIdCard18("110105491231002"));
        // The 15-digit form has neither the century nor a check character. validateCard takes both
        // lengths, while validateIdCard18 rejected this form above.
        assertTrue(IdcardUtils.validateCard("110105491231002"));          // 15 digits
        assertTrue(IdcardUtils.validateCard(id18));
        assertFalse(IdcardUtils.validateCard("990105491231002"));         // no such province
        assertEquals("女", IdcardUtils.getGenderByIdCard(id18));
        // Sex comes from the second-last of 18 digits, odd for men, so 3 gives 男. In the 15-digit
        // form the last digit is used, and 2 gives 女.
        assertEquals("男", IdcardUtils.getGenderByIdCard("44030119900101123X"));
        assertEquals("女", IdcardUtils.getGenderByIdCard("110105491231002"));
        Calendar now = Calendar.getInstance();
        // For a birthday on 31 December, the age is the year difference minus one on every day
        // except that one. The 15-digit number, read as 19xx, must give the same age.
        int age = now.get(Calendar.YEAR) - 1949 - 1;   // born 31 December, the birthday comes last in the year
        if (now.get(Calendar.MONTH) == Calendar.DECEMBER && now.get(Calendar.DAY_OF_MONTH) == 31) {
            age++;
        }
        assertEquals(age, IdcardUtils.getAgeByIdCard(id18));
        assertEquals(age, IdcardUtils.getAgeByIdCard("110105491231002"));
    }

    @Test
    public void distanceAndCodesAreFormatted() {
        // Below 1000 the distance stays in whole metres. From 1000 it switches to kilometres with
        // one decimal, so 12345 gives 12.3km.
        assertEquals("0m", Tools.getDistance(0));
        assertEquals("999m", Tools.getDistance(999));
        assertEquals("1.0km", Tools.getDistance(1000));
        assertEquals("12.3km", Tools.getDistance(12345));
        assertEquals("1234 5678 9012", Tools.getFormatCode("123456789012"));
        assertEquals("138****8000", Tools.getFormatTel("13800138000"));
        // The coordinate helpers cut to two decimals rather than round: 113.2665 gives 113.26, not
        // 113.27.
        assertEquals(113.26, Tools.TO_GLNG(113.2665), 1e-9);
        assertEquals(23.13, Tools.TO_GLAT(23.136), 1e-9);
        assertEquals("12.50", com.dg11185.car.Constants.df.format(12.5));
    }

    @Test
    public void failedLoadShowsTheReasonAndRetriesOnClick() {
        TextView empty = new TextView(MainApp.getContext());
        empty.setVisibility(View.GONE);
        final int[] retries = {0};
        Tools.checkNetStatus(MainApp.getContext(), "无法连接服务器，请检查网络", empty, new Tools.OnNetCheckListener() {
            @Override
            public void onNetError() {
                retries[0]++;
            }
        });
        // Only the start of the text is compared, because the shown message may be followed by
        // more text.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(empty.getText().toString().startsWith("无法连接服务器，请检查网络"));
        // Two clicks must give one retry: after the first click the view is hidden, and a second
        // click must not call onNetError again.
        empty.performClick();
        empty.performClick();
        assertEquals(1, retries[0]);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void loginIsKeptAcrossARestartAndDroppedAfterFiveIdleDays() throws Exception {
        UserData user = UserData.getInstance();   // as GainUserHttpOut logs in
        user.id = 7;
        user.tel = "13800138000";
        user.sessionId = "s-7";
        UserData.enable();
        user.sync();

        // Only the in-memory singleton is dropped. The preferences written by sync() remain, so
        // the values below can only come from storage.
        restart();
        assertTrue(UserData.isEnable());
        assertEquals("13800138000", UserData.getInstance().tel);
        assertEquals("s-7", UserData.getInstance().sessionId);

        // Six days is past the five-day limit. commit() stores the stamp before the next read.
        long sixDaysAgo = System.currentTimeMillis() - 6L * 24 * 3600 * 1000;
        MainApp.getContext().getSharedPreferences("preferences_user", Context.MODE_PRIVATE)
                .edit().putLong("last_login_system", sixDaysAgo).commit();
        restart();
        assertFalse(UserData.isEnable());
    }

    @Test
    public void dispatcherDeliversToAddedListenersOnly() {
        EventDispatcher<UserChangeListener> dispatcher = new EventDispatcher<>();
        final List<String> got = new ArrayList<>();
        UserChangeListener a = new UserChangeListener() {
            @Override
            public void onUserChanged(int eventType, JSONObject jsonObject) {
                got.add("a" + eventType);
            }
        };
        UserChangeListener b = new UserChangeListener() {
            @Override
            public void onUserChanged(int eventType, JSONObject jsonObject) {
                got.add("b" + eventType);
            }
        };
        dispatcher.addEventListener(a);
        dispatcher.addEventListener(b);
        // USER_LOGIN arrives as type 0 and USER_LOGOUT as 1. Listeners are called in the order
        // they were added, and after the removal only b hears the logout.
        dispatcher.dispatch(new UserChangeEvent(UserChangeEvent.USER_LOGIN, null));
        dispatcher.removeEventListener(a);
        dispatcher.dispatch(new UserChangeEvent(UserChangeEvent.USER_LOGOUT, null));
        assertEquals("[a0, b0, b1]", got.toString());
    }

    /** A new process: the stored login is read again. */
    private static void restart() throws Exception {
        // The field is found by its name, so renaming UserData's static instance field breaks this
        // helper at run time.
        Field instance = UserData.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
