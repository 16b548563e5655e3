/*
 * Checks the message centre against the test backend. A purchase made first adds a message, then
 * the first tab must list five messages, and opening or clicking items must flip their read state
 * on the server. The other two tabs must split the same messages between them. The list helper
 * finds a tab's RecyclerView through each fragment's MSG_TYPE argument. The unread helper counts
 * straight from the backend's store, so read state is checked on the server and not in the views.
 */
package com.dg11185.car.home.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;

import com.dg11185.car.R;
import com.dg11185.car.TestApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Backend;
import backend.MallApi;
import backend.UserApi;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    /** The three tabs list the user's messages; a message is marked read and opens its target (a bought ticket, a news page). */
    @Test
    public void readMessages() throws Exception {
        UserActivity user = UserScreens.openUserCenter("13800138041");
        Backend.User account = TestApp.backend().usersByTel.get("13800138041");
        // The purchase is made through the backend directly before the screen opens, so its notice
        // is already among the messages the first tab loads.
        TestApp.backend().api(MallApi.class).buy(account, 3, 1);
        MessageActivity messages = (MessageActivity) UserScreens.open(user, R.id.user_message);
        RecyclerView all = list(messages, 0);
        // Waiting for row 1's view holder as well as the count makes sure both rows clicked below
        // are laid out.
        TestApp.await(() -> all.getAdapter().getItemCount() == 5 && all.findViewHolderForAdapterPosition(1) != null);
        // text returns the first item_title in the view tree, which is row 0.
        assertEquals("消费提醒", UserScreens.text(messages, R.id.item_title));
        // 违章提醒、优惠券到期这类短消息显示即为已读
        TestApp.await(() -> unread(account) == 3);

        // Row 0 really starts the ticket screen, taken with TestApp.next; row 1's intent is only
        // read from the shadow.
        all.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity ticket = TestApp.next(messages);
        TestApp.await(() -> ticket.findViewById(R.id.layout_ticket_detail).isShown());
        assertEquals("TicketDetailActivity", ticket.getClass().getSimpleName());
        all.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent page = shadowOf(messages).getNextStartedActivity();
        assertEquals("冬季行车安全提示", page.getStringExtra("action_name"));
        // The expected URL is built from the server's own "ids" of the message at index 1, the
        // same row that was clicked.
        int id = messagesOf(account).get(1).optInt("ids");
        assertEquals("https://trafficservice.example/h5/noticeDetail.html?id=" + id, page.getStringExtra("action_url"));
        // Unread falls from 3 to 1, so each of the two clicks marked its message read on the
        // server.
        TestApp.await(() -> unread(account) == 1);

        messages.findViewById(R.id.tab_bar3).performClick();
        // The second and third tabs hold 3 and 2 messages, together the five of the first tab.
        TestApp.await(() -> list(messages, 2).getAdapter().getItemCount() == 2);
        assertEquals(3, list(messages, 1).getAdapter().getItemCount());
    }

    /** The message list of the tab whose MSG_TYPE is {@code type}. */
    private static RecyclerView list(MessageActivity activity, int type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The fragment manager's list is checked for null entries; a fragment without
            // arguments would throw here.
            if (fragment != null && fragment.getArguments().getInt("MSG_TYPE") == type) {
                return (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        // Failing with AssertionError turns a missing tab into a test failure instead of a null
        // list.
        throw new AssertionError("no tab " + type);
    }

    private static List<JSONObject> messagesOf(Backend.User account) {
        return TestApp.backend().api(UserApi.class).messagesOf(account);
    }

    private static int unread(Backend.User account) {
        int count = 0;
        for (JSONObject m : messagesOf(account)) {
            // Any readState other than 1, including a missing one for which optInt gives 0, counts
            // as unread.
            count += m.optInt("readState") == 1 ? 0 : 1;
        }
        return count;
    }
}
