package com.dg11185.car.record;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dg11185.car.MainActivity;
import com.dg11185.car.R;
import com.dg11185.car.TestApp;
import com.dg11185.car.data.RecordData;
import com.dg11185.car.data.UserData;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.car.CarEditHttpIn;
import com.dg11185.car.net.car.CarListHttpIn;
import com.dg11185.car.net.car.CarListHttpOut;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import backend.Backend;
import backend.RecordApi;

/** Shared steps of the record tab's tests: a logged-in user with cars, earlier records, the tab. */
public abstract class RecordTestBase {

    protected Backend backend;
    protected MainActivity main;
    protected RecordFragment fragment;

    @Before
    public void resetRecordState() {
        RecordData.clear();
        RecordData.isUpdate = false;
        RecordData.adress = null;
        backend = TestApp.backend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Lets replies still on their way land in this test, not in the next one's shared RecordData. */
    @After
    public void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            TestApp.idle();
            Thread.sleep(50);
        }
        TestApp.idle();
    }

    private static int users;

    /** Logs a new user in, saves the given cars and loads the garage as the login screen does. */
    protected void loginWithCars(String... licenses) {
        TestApp.login(String.format(Locale.US, "1377700%04d", ++users));
        for (String license : licenses) {
            CarEditHttpIn in = new CarEditHttpIn();
            in.addData("carNumber", license, true);
            in.addData("areaNum", "440100", true);
            TestApp.send(in);
        }
        CarListHttpIn list = new CarListHttpIn();
        list.setActionListener(new HttpIn.ActionListener<CarListHttpOut>() {
            public void onSuccess(CarListHttpOut out) {
                UserData.getInstance().garage.clear();
                UserData.getInstance().garage.addAll(out.carList);
                UserData.getInstance().syncGarage();
            }

            public void onFailure(String errMsg) {
                throw new IllegalStateException(errMsg);
            }
        });
        HttpClient.post(list);
        TestApp.await(() -> UserData.getInstance().garage.size() == licenses.length);
    }

    /** Stores an earlier record of the logged-in user's car: yyyyMMdd, type, money, remark. */
    protected void record(String car, String date, int typeId, double money, String remark) {
        record(car, date, typeId, money, remark, null, null, null);
    }

    /** The same, made at a place. */
    protected void record(String car, String date, int typeId, double money, String remark, Double lat, Double lng,
            String address) {
        Map<String, String> fields = new HashMap<>();
        if (lat != null) {
            fields.put("lat", String.valueOf(lat));
            fields.put("lng", String.valueOf(lng));
            fields.put("address", address);
        }
        fields.put("carNumber", car);
        fields.put("recordDate", date);
        fields.put("recordTime", "093000");
        fields.put("typeId", String.valueOf(typeId));
        fields.put("money", String.valueOf(money));
        fields.put("remark", remark);
        try {
            backend.api(RecordApi.class).save(UserData.getInstance().id, fields);
        } catch (Backend.Reply reply) {
            throw new IllegalStateException(reply);
        }
    }

    /** The stored records of the car, newest first. */
    protected JSONArray stored(String car) {
        return backend.api(RecordApi.class).records(UserData.getInstance().id, car);
    }

    /** yyyyMMdd of today moved by the given number of days. */
    protected static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
    }

    /** Starts the app and opens the record tab, waiting for its three lists. */
    protected RecordFragment openRecordTab() {
        main = TestApp.startMain();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tab_layout);
        String title = main.getString(R.string.tab_record);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (title.contentEquals(((TextView) tabs.getChildAt(i)).getText())) {
                tabs.getChildAt(i).performClick();
            }
        }
        TestApp.idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecordFragment) {
                fragment = (RecordFragment) f;
            }
        }
        passTime(100);
        if (UserData.isEnable() && UserData.getInstance().garage.size() > 0) {
            TestApp.await(() -> RecordData.recordGroup != null);
            TestApp.await(() -> RecordData.reportList != null);
            TestApp.await(() -> RecordData.reportMonthList != null);
        }
        return fragment;
    }

    protected <T extends View> T view(int id) {
        return fragment.getView().findViewById(id);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Hands the result an activity finished with back to the one that started it. */
    protected static void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Lets the main looper's clock run on (delayed posts, animations). */
    protected static void passTime(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
