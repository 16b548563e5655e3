package com.dg11185.car.home.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.dg11185.car.MainActivity;
import com.dg11185.car.R;
import com.dg11185.car.TestApp;
import com.dg11185.car.data.UserData;
import com.dg11185.car.db.dao.CityDao;

import org.robolectric.RuntimeEnvironment;

/** Steps the user area's tests share: the way into the personal centre, clicks and texts. */
final class UserScreens {

    /** The main screen the last {@link #openUserCenter} started. */
    static MainActivity main;

    private UserScreens() {
    }

    /** Starts the app logged out (or as the given user) and opens the personal centre from the home tab. */
    static UserActivity openUserCenter(String tel) {
        // The user outlives a test, so one left by an earlier test is dropped before this start
        // decides who is logged in.
        if (UserData.isEnable()) {
            UserData.destroy();
        }
        // A null phone starts logged out.
        if (tel != null) {
            TestApp.login(tel);
        }
        // Granted before the main screen starts, so a check made while it starts already finds
        // them granted.
        grantPermissions();
        main = TestApp.startMain();
        main.findViewById(R.id.title_bar_action_image).performClick();
        // The cast throws if the click started any screen but the personal centre.
        return (UserActivity) TestApp.next(main);
    }

    static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** In the manager screen's search panel: picks the county (as the city picker answers) and types a phone. */
    static void findManager(MyManagerActivity manager, int countyId, String phone) {
        // The search panel is laid out asynchronously; clicking before the button exists would hit
        // a null view.
        TestApp.await(() -> manager.findViewById(R.id.btn_search) != null);
        manager.findViewById(R.id.manager_area).performClick();
        // The area click starts the city picker; the test answers it with the county's City under
        // "CITY" instead of driving that screen.
        Intent picker = shadowOf(manager).getNextStartedActivity();
        shadowOf(manager).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("CITY", CityDao.getInstance().getCity(countyId)));
        type(manager, R.id.btn_search, phone);
        // A manager's name view appears only once the search reply is shown.
        TestApp.await(() -> manager.findViewById(R.id.tv_my_manager_name) != null);
    }

    /** Clicks the view and opens the screen the click started. */
    static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        return TestApp.next(from);
    }

    /**
     * Throws if the id is absent or not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
