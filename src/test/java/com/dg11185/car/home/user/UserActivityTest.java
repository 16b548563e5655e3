/*
 * Opens the personal centre as an ordinary user and checks his name, the hidden performance entry,
 * and which screen each entry starts. The two arrays are paired by index, so an entry's id and its
 * screen's simple class name must sit at the same position.
 */
package com.dg11185.car.home.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.dg11185.car.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    /** A logged-in user's personal centre shows him, and each entry opens its screen. */
    @Test
    public void entriesOpenTheirScreens() {
        UserActivity user = UserScreens.openUserCenter("13800138021");
        assertEquals("13800138021", UserScreens.text(user, R.id.user_name));
        // An ordinary user is no manager, so the performance entry is GONE.
        assertEquals(View.GONE, user.findViewById(R.id.user_performance_item).getVisibility());

        int[] entries = {R.id.user_avatar, R.id.user_ticket, R.id.user_order, R.id.user_message, R.id.user_activity,
                R.id.user_favorite, R.id.user_history, R.id.user_manager, R.id.title_bar_action_image};
        String[] screens = {"UserDetailActivity", "TicketActivity", "OrderListActivity", "MessageActivity",
                "ActivityActivity", "FavoriteActivity", "QuotedCarActivity", "MyManagerActivity", "SettingActivity"};
        for (int i = 0; i < entries.length; i++) {
            user.findViewById(entries[i]).performClick();
            // getNextStartedActivity takes each intent off the queue, so each pass reads only the
            // one its own click started.
            String started = shadowOf(user).getNextStartedActivity().getComponent().getClassName();
            // Only the simple name after the last dot is compared.
            assertEquals(screens[i], started.substring(started.lastIndexOf('.') + 1));
        }
    }
}
