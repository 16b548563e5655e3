/*
 * Robolectric tests that drive the main screen's activities tab: openHot clicks the tab labelled
 * 活动 and finds its HotFragment, and list picks a sub-list's RecyclerView by child-fragment index,
 * 0 for activities and 1 for deals as used here. The tests poll with TestApp.await until loaded
 * text appears, then read it through MallTest.texts, where each visible TextView is bracketed, so
 * "[x]" matches a whole label. Each test starts from the default city with no user, because both
 * are held in statics that would carry over; the second test changes the city, which the next
 * @Before undoes.
 */
package com.dg11185.car.hot;

import static com.dg11185.car.mall.MallTest.texts;
import static com.dg11185.car.mall.MallTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dg11185.car.MainActivity;
import com.dg11185.car.R;
import com.dg11185.car.TestApp;
import com.dg11185.car.data.CityData;
import com.dg11185.car.data.UserData;
import com.dg11185.car.db.dao.CityDao;
import com.dg11185.car.mall.ShopDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The activities and deals tab and the sign-up for an activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class HotTest {

    @Before
    public void defaultCityLoggedOut() {
        TestApp.backend();
        // The city is taken from CityDao's row for CityData.DEFAULT_AREA, so a city chosen by an
        // earlier test does not leak in.
        CityData.getInstance().syncCurrentCity(CityDao.getInstance().getCity(CityData.DEFAULT_AREA));
        UserData.destroy();
    }

    private static HotFragment openHot(MainActivity main) {
        // The tab is found by its visible label; withText returns null when nothing visible shows
        // it, so a renamed tab fails here with a NullPointerException.
        withText(main.findViewById(R.id.main_tab_layout), "活动").performClick();
        TestApp.idle();
        // Fragments are matched by type, not by their position in the manager's list, whose order
        // is not relied on.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HotFragment) {
                return (HotFragment) fragment;
            }
        }
        throw new AssertionError("no activities tab");
    }

    /** The list of the tab's sub-list of this type. */
    private static RecyclerView list(HotFragment hot, int index) {
        // The index follows the child fragment manager's order; index 1 is read only after
        // hot_tab_choice has been clicked, and getView must be non-null by then.
        return (RecyclerView) hot.getChildFragmentManager().getFragments().get(index).getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void activitiesTabListsTheCitysActivitiesAndSignsUpAfterLogin() {
        MainActivity main = TestApp.startMain();
        HotFragment hot = openHot(main);
        RecyclerView activities = list(hot, 0);
        TestApp.await(() -> texts(activities).contains("[松山湖自驾游]"));
        // a load started again before the last one's reply lists each activity once
        int shown = activities.getAdapter().getItemCount();
        // Two reloads back to back: after half a second the item count must equal the earlier one,
        // so a reply to the first load may not add rows to what the second shows.
        hot.updateData();
        hot.updateData();
        // A wall-clock deadline turns await into a plain wait that gives both replies time to land
        // before counting.
        long settled = System.currentTimeMillis() + 500;
        TestApp.await(() -> System.currentTimeMillis() > settled);
        assertEquals(shown, activities.getAdapter().getItemCount());
        // The city is still the default one, so a title from the other city's list must be absent.
        assertTrue(texts(activities), texts(activities).contains("[3人已报名]") && !texts(activities).contains("从化温泉自驾"));

        // Position 1 is the activity whose detail title is checked next.
        activities.findViewHolderForAdapterPosition(1).itemView.performClick();
        ActivityDetailActivity detail = (ActivityDetailActivity) TestApp.next(main);
        TestApp.await(() -> texts(detail.getWindow().getDecorView()).contains("[冬季免费车辆检测]"));
        detail.findViewById(R.id.activity_participate).performClick();
        // Logged out, the sign-up button starts the login screen; its result is then fed back by
        // hand through receiveResult after TestApp.login.
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertTrue(login.getComponent().getClassName().endsWith("LoginActivity"));
        TestApp.login();
        shadowOf(detail).receiveResult(login, Activity.RESULT_OK, null);
        // The progress view going away marks the end of the reload that follows the login.
        TestApp.await(() -> detail.findViewById(R.id.progress_view).getVisibility() == View.GONE);

        CheckBox like = (CheckBox) detail.findViewById(R.id.activity_liked);
        // Liking before signing up is what makes the reopened screen show both the like and the
        // sign-up.
        like.performClick();
        detail.findViewById(R.id.activity_participate).performClick();
        // The result screen is started only after the sign-up request returns, so the test waits
        // for a started activity instead of reading it at once.
        TestApp.await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Activity result = TestApp.next(detail);
        assertEquals("已报名", ((TextView) detail.findViewById(R.id.activity_participate)).getText().toString());
        result.findViewById(R.id.activity_detail).performClick();
        Activity mine = TestApp.next(result);
        TestApp.await(() -> texts(mine.findViewById(R.id.recycler_view)).contains("[冬季免费车辆检测]"));

        // opened again: signed up, liked, one more of each
        ActivityDetailActivity again = (ActivityDetailActivity) org.robolectric.Robolectric
                .buildActivity(ActivityDetailActivity.class, detail.getIntent()).setup().get();
        // A fresh instance built from the same intent must read the new state itself, not take it
        // from the first instance's views.
        TestApp.await(() -> texts(again.getWindow().getDecorView()).contains("[5人已报名]"));
        assertTrue(texts(again.getWindow().getDecorView()), texts(again.getWindow().getDecorView()).contains("[13人感兴趣]"));
        assertTrue(((CheckBox) again.findViewById(R.id.activity_liked)).isChecked());
    }

    @Test
    public void dealsListOpensTheShopALinkOpensTheWebPageAndTheListsFollowTheCity() {
        MainActivity main = TestApp.startMain();
        HotFragment hot = openHot(main);
        RecyclerView activities = list(hot, 0);
        TestApp.await(() -> texts(activities).contains("[雨天行车知识]"));
        // findContainingItemView climbs from the title's TextView to its row, so the row's own
        // click handler runs.
        activities.findContainingItemView(withText(activities, "雨天行车知识")).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        // This item links to a web page, so the click starts a web screen carrying its URL in the
        // action_url extra.
        assertEquals("https://trafficservice.example/h5/activity7.html", web.getStringExtra("action_url"));

        // hot_tab_choice switches to the deals sub-list, which is why list(hot, 1) is read only
        // after this click.
        main.findViewById(R.id.hot_tab_choice).performClick();
        TestApp.idle();
        RecyclerView deals = list(hot, 1);
        TestApp.await(() -> texts(deals).contains("原价"));
        deals.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShopDetailActivity shop = (ShopDetailActivity) TestApp.next(main);
        TestApp.await(() -> texts(shop.findViewById(R.id.layout_shop_detail)).contains("南城"));

        // after a city change MainActivity has the lists loaded again
        CityData.getInstance().syncCurrentCity(CityDao.getInstance().getCity("0001900001"));
        // Calling updateData directly reloads both sub-lists for the new city; the views obtained
        // before are polled for the new content.
        hot.updateData();
        TestApp.await(() -> texts(activities).contains("[从化温泉自驾]"));
        assertTrue(!texts(activities).contains("松山湖自驾游"));
        TestApp.await(() -> texts(deals).contains("天河"));
    }
}
