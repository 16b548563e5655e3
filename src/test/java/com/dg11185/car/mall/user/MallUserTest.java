/*
 * Exercises the personal centre's lists of tickets, orders, favourites and joined events against
 * the test backend. Each test first seeds data, either directly through MallApi or by sending the
 * app's own request objects through TestApp.send for the logged-in user id. It then opens a list
 * from a freshly built UserActivity and waits for the asynchronous load. Paging is checked by
 * counting adapter items before and after swipeUp, 10 on the first page. The favourites test also
 * hands the shop screen's result back by hand, to watch an unfavourited entry leave the list.
 */
package com.dg11185.car.mall.user;

import static com.dg11185.car.mall.MallTest.swipeUp;
import static com.dg11185.car.mall.MallTest.texts;
import static com.dg11185.car.mall.MallTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.TestApp;
import com.dg11185.car.data.UserData;
import com.dg11185.car.home.user.UserActivity;
import com.dg11185.car.mall.ShopDetailActivity;
import com.dg11185.car.net.hot.ActivityJoinHttpIn;
import com.dg11185.car.net.mall.FavorTicketBuildHttpIn;
import com.dg11185.car.net.mall.GroupFavoriteHttpIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.MallApi;

/** The user's tickets, orders, favourites and events, opened from the personal centre. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class MallUserTest {

    /**
     * The backend's record of the logged-in user, which MallApi.buy needs to attach purchases to
     * this account.
     */
    private Backend.User user;

    /** A fresh user for each test, logged in through the app's login requests. */
    @Before
    public void login() {
        // Clearing UserData first keeps a login from an earlier test out of this one.
        UserData.destroy();
        // The id is 139 plus the low eight decimal digits of nanoTime, zero-padded: nanoTime
        // 1234567890123 gives 67890123 and the id 13967890123. Each test thus almost surely starts
        // as a new user with no tickets, orders or favourites.
        user = TestApp.login("139" + String.format("%08d", (int) (System.nanoTime() % 100000000)));
    }

    /** The personal centre's entry with this id, and the screen it opens. */
    private static Activity open(int entry) {
        // setup() takes the activity through create, start and resume, so the entry view exists
        // and accepts the click.
        UserActivity center = Robolectric.buildActivity(UserActivity.class).setup().get();
        center.findViewById(entry).performClick();
        // Returns the activity that the click started.
        return TestApp.next(center);
    }

    /**
     * Fragments are taken in the order the manager lists them; the tests use index 0 for the first
     * tab and 1 for the second. The view is null until the fragment has created it.
     */
    private static View page(FragmentActivity activity, int index) {
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(index);
        return fragment.getView();
    }

    /**
     * Twelve group tickets come from buy with 12 as its last argument, and one coupon is claimed
     * through the app's own request.
     */
    @Test
    public void myTicketsListCouponsAndGroupTicketsPageByPageWithTheirDetailQrCodeAndShops() throws Exception {
        MallApi mall = TestApp.backend().api(MallApi.class);
        mall.buy(user, 1, 12);
        FavorTicketBuildHttpIn claim = new FavorTicketBuildHttpIn();
        claim.addData("preferentialId", 1, true);
        claim.addData("userId", UserData.getInstance().id, true);
        TestApp.send(claim);

        FragmentActivity tickets = (FragmentActivity) open(R.id.user_ticket);
        View coupons = page(tickets, 0);
        TestApp.await(() -> texts(coupons).contains("[优惠券：车之美 到店立减20元]"));

        // The second tab's page is looked up only after idling, because the tab switch is not
        // applied at once.
        tickets.findViewById(R.id.tab_bar2).performClick();
        TestApp.idle();
        RecyclerView groups = (RecyclerView) page(tickets, 1).findViewById(R.id.recycler_view);
        // The first page holds 10; swipeUp must fetch the next page, raising the total to the 12
        // seeded.
        TestApp.await(() -> groups.getAdapter().getItemCount() == 10);
        swipeUp(groups);
        TestApp.await(() -> groups.getAdapter().getItemCount() == 12);

        // After scrolling back, position 0 gets a view holder only once layout runs, hence the
        // idle.
        groups.scrollToPosition(0);
        TestApp.idle();
        groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_ticket).performClick();
        Activity detail = TestApp.next(tickets);
        TestApp.await(() -> detail.findViewById(R.id.layout_ticket_detail).getVisibility() == View.VISIBLE);
        // The collected text doubles as the failure message, so a miss shows what the screen held.
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("车之美 精致洗车") && shown.contains("[未使用]") && shown.contains("请提前一天电话预约"));

        detail.findViewById(R.id.item_ticket).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView qr = (ImageView) dialog.findViewById(R.id.ticket_qr_code);
        // The QR image is filled in later, so the wait is for a drawable rather than an immediate
        // check.
        TestApp.await(() -> qr.getDrawable() != null);
        dialog.dismiss();

        detail.findViewById(R.id.ticket_shops).performClick();
        Activity shops = TestApp.next(detail);
        TestApp.await(() -> texts(shops.findViewById(R.id.list)).contains("[2店通用]"));
    }

    @Test
    public void myOrdersListAGroupOrderThatOpensItsTickets() throws Exception {
        // buy returns the order number, which the detail screen must show; 2 as the last argument
        // yields the two tickets counted below.
        String orderNo = TestApp.backend().api(MallApi.class).buy(user, 5, 2);
        FragmentActivity orders = (FragmentActivity) open(R.id.user_order);
        View all = page(orders, 0);
        TestApp.await(() -> texts(all).contains("已付款"));
        // Waiting on the paid label first means the list has loaded before the group tag and price
        // are checked.
        assertTrue(texts(all), texts(all).contains("[团 车务团购]") && texts(all).contains("59.8元"));

        RecyclerView list = (RecyclerView) all.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity detail = TestApp.next(orders);
        ListView tickets = (ListView) detail.findViewById(R.id.order_ticket_list);
        TestApp.await(() -> tickets.getCount() == 2);
        String shown = texts(detail.getWindow().getDecorView());
        // Spaces are stripped from the shown text before matching, so a spaced-out order number
        // still counts.
        assertTrue(shown, shown.replace(" ", "").contains(orderNo));

        // withText picks the QR code button inside the ticket list.
        withText(tickets, "二维码").performClick();
        ImageView qr = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.ticket_qr_code);
        TestApp.await(() -> qr.getDrawable() != null);
    }

    @Test
    public void myFavouritesLoadPageByPageAndDropAShopUnfavouritedOnItsPage() throws Exception {
        // Thirteen favourites are added: entry 0 has collectionType 2 and id 5, and entries 1 to
        // 12 have collectionType 1 with their own number as id.
        for (int shop = 0; shop <= 12; shop++) {
            GroupFavoriteHttpIn add = new GroupFavoriteHttpIn();
            add.setMethodName("collection/add.do");
            add.addData("collectionType", shop == 0 ? 2 : 1, true);
            add.addData("collectionId", shop == 0 ? 5 : shop, true);
            add.addData("merchantName", "店" + shop, true);
            add.addData("productName", "收藏" + shop, true);
            add.addData("userId", UserData.getInstance().id, true);
            TestApp.send(add);
        }
        Activity favorites = open(R.id.user_favorite);
        RecyclerView list = (RecyclerView) favorites.findViewById(R.id.recycler_view);
        // 10 come on the first page; swipeUp must bring in the remaining 3.
        TestApp.await(() -> list.getAdapter().getItemCount() == 10);
        swipeUp(list);
        TestApp.await(() -> list.getAdapter().getItemCount() == 13);
        // The list runs newest first, so entry 0, added first, ends up at position 12, and shop 12
        // is at the top.
        list.scrollToPosition(12);
        TestApp.idle();
        View deal = list.findViewHolderForAdapterPosition(12).itemView;
        assertEquals("店0", ((TextView) deal.findViewById(R.id.shop_name)).getText().toString());
        assertEquals("收藏0", ((TextView) deal.findViewById(R.id.group_name)).getText().toString());

        list.scrollToPosition(0);
        TestApp.idle();
        assertTrue(texts(list), texts(list).contains("[店12]"));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The start request is peeked before next() takes the shop screen, so the same intent can
        // later be passed to receiveResult.
        Intent opened = shadowOf(favorites).peekNextStartedActivityForResult().intent;
        ShopDetailActivity shop = (ShopDetailActivity) TestApp.next(favorites);
        TestApp.await(() -> shop.findViewById(R.id.layout_shop_detail).getVisibility() == View.VISIBLE);
        ImageView favorite = (ImageView) shop.findViewById(R.id.title_bar_action_image);
        favorite.performClick();
        // The favourite button is treated as disabled while the request runs; once it is enabled
        // again, the reply has been handled.
        TestApp.await(() -> favorite.isEnabled());
        shop.finish();
        // The shop's result code is delivered to the favourites screen by hand. The adapter must
        // drop from 13 to 12 at once, and the row text is checked after idling.
        shadowOf(favorites).receiveResult(opened, shadowOf(shop).getResultCode(), null);
        assertEquals(12, list.getAdapter().getItemCount());
        TestApp.idle();
        assertTrue(texts(list), !texts(list).contains("[店12]"));
    }

    @Test
    public void myEventsListTheActivitiesSignedUpFor() throws Exception {
        // Only event 3 is joined, so the list must show it and leave out any other event.
        ActivityJoinHttpIn join = new ActivityJoinHttpIn();
        join.addData("userId", UserData.getInstance().id, true);
        join.addData("activityId", 3, true);
        TestApp.send(join);
        Activity events = open(R.id.user_activity);
        View list = events.findViewById(R.id.recycler_view);
        TestApp.await(() -> texts(list).contains("[新手安全驾驶课堂]"));
        // The joined event must carry its signed-up label, and a title from another event must be
        // absent.
        assertTrue(texts(list), texts(list).contains("[已报名]") && !texts(list).contains("松山湖自驾游"));
    }
}
