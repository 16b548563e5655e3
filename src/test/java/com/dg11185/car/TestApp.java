package com.dg11185.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dg11185.car.data.UserData;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.HttpOut;
import com.dg11185.car.net.user.GainCodeHttpIn;
import com.dg11185.car.net.user.GainCodeHttpOut;
import com.dg11185.car.net.user.GainUserHttpIn;

import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.CommonApi;

/** Shared test set-up: the backend stand-in, the app's start, and waiting for replies. */
public final class TestApp {

    private static Backend backend;

    private TestApp() {
    }

    /** The backend stand-in, started once on a free loopback port; the app is pointed at it. */
    public static synchronized Backend backend() {
        // The backend starts once per JVM; synchronized keeps two callers from starting it twice.
        if (backend == null) {
            try {
                backend = Backend.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // The property is set on every call, not just the first, so a value changed between tests
        // is put back.
        System.setProperty("car.api.url", backend.url());
        return backend;
    }

    /** Starts the app from its launcher as a returning user and gives the main screen. */
    public static MainActivity startMain() {
        backend();
        // One build takes care of the first launch, so the second one starts as a returning user.
        GuideActivity first = Robolectric.buildActivity(GuideActivity.class).setup().get();
        if (first.isFinishing()) {
            // past the first launch it forwarded too; only the second one's start is followed
            shadowOf(first).getNextStartedActivity();
        }
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        return (MainActivity) next(guide);
    }

    /** Creates, starts and resumes the activity that {@code from} started last. */
    public static Activity next(Activity from) {
        // Idling first lets any pending start take place.
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** From the main screen, opens the personal centre's messages and the newest one, which must have this title; gives the screen it opens. */
    public static Activity openNewestMessage(MainActivity main, String title) {
        main.findViewById(R.id.title_bar_action_image).performClick();
        Activity user = next(main);
        user.findViewById(R.id.user_message).performClick();
        Activity messages = next(user);
        RecyclerView list = (RecyclerView) messages.findViewById(R.id.recycler_view);
        // The rows fill in when the reply arrives. Until then the lookup throws, and holds()
        // counts that as not yet.
        await(() -> title.contentEquals(((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.item_title)).getText()));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return next(messages);
    }

    /** Plays the camera app for the capture that {@code from} started last: a photo into its EXTRA_OUTPUT, then RESULT_OK. */
    public static void takePhoto(Activity from) throws Exception {
        idle();
        Intent capture = shadowOf(from).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The photo is written where the screen asked, so the result intent needs no data.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(67, 160, 71));
        try (OutputStream out = from.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(from).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A condition that throws, e.g. on a row not laid out yet, does not hold yet. */
    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Lets the main looper run until the condition holds (replies come in on it); fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        // The clock is real time. The looper is idled each round and the 20 ms sleep lets network
        // threads deliver.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (holds(condition)) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Logs a user in through the app's own login requests (sms code, then user/login.do). */
    public static Backend.User login() {
        return login("13800138000");
    }

    public static Backend.User login(String tel) {
        backend();
        // -1 means no reply yet. A one-element array lets the listener write the value.
        final long[] timestamp = {-1};
        GainCodeHttpIn code = new GainCodeHttpIn();
        code.addData("telphone", tel, true);
        code.setActionListener(new HttpIn.ActionListener<GainCodeHttpOut>() {
            public void onSuccess(GainCodeHttpOut out) {
                timestamp[0] = out.verificationCode.timestamp;
            }

            public void onFailure(String errMsg) {
                fail(errMsg);
            }
        });
        HttpClient.post(code);
        await(() -> timestamp[0] >= 0);
        GainUserHttpIn in = new GainUserHttpIn();
        in.setMethodName(GainUserHttpIn.METHOD_NAME_LOGIN);
        in.addData("loginName", tel, true);
        in.addData("loginType", "TRA", true);
        // The password is the last code the backend issued for this number.
        in.addData("loginPwd", CommonApi.lastCode(tel), true);
        in.addData("timestamp", timestamp[0], true);
        in.addData("deviceNo", "test-device", true);
        send(in);
        // Logging in is done once the user data is enabled.
        await(UserData::isEnable);
        return backend.usersByTel.get(tel);
    }

    /** Sends one of the app's requests as a screen would and waits for its reply. */
    public static <T extends HttpOut> void send(HttpIn<T> in) {
        final boolean[] done = {false};
        in.setActionListener(new HttpIn.ActionListener<T>() {
            public void onSuccess(T out) {
                done[0] = true;
            }

            public void onFailure(String errMsg) {
                fail(errMsg);
            }
        });
        HttpClient.post(in);
        await(() -> done[0]);
    }
}
