/*
 * Robolectric tests of the mall tab and the screens it opens (category lists, search, shop, deal
 * and coupon details, branch shops), plus view helpers the other test classes import. texts
 * flattens the visible TextViews under a view into bracketed strings for contains and order
 * checks, and withText finds the first visible view showing an exact text. The open helpers chain:
 * openMall selects the tab and waits for deals, openCategory and openDeal start from it, and
 * openShop from openCategory, each taking the new activity through TestApp.next after waiting for
 * loaded content. Tests needing a user call TestApp.login, or feed a result back to the login
 * screen by hand.
 */
package com.dg11185.car.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dg11185.car.MainActivity;
import com.dg11185.car.R;
import com.dg11185.car.TestApp;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dg11185.car.data.UserData;
import com.dg11185.car.db.dao.SearchDao;
import com.dg11185.ui.HotWordView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.MallApi;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dg11185.car.data.CityData;
import com.dg11185.car.db.dao.CityDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The mall tab and the screens it opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MallTest {

    /** Each test starts in the default city, logged out (both are kept in statics). */
    @Before
    public void defaultCityLoggedOut() {
        TestApp.backend();
        CityData.getInstance().syncCurrentCity(CityDao.getInstance().getCity(CityData.DEFAULT_AREA));
        UserData.destroy();
    }

    /** Lets the device dial: Robolectric has no dialer to resolve ACTION_DIAL. */
    static void dialer(String tel) {
        // The dial intent only has to resolve; the test later checks the action of the started
        // intent, not which activity it names.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "dialer";
        info.activityInfo.name = "Dialer";
        // Registered for this exact tel: URI, so it has to be called with the number the shop's
        // button dials, before the tap.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)), info);
    }

    /** The texts a view shows, visible ones only, in order. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden or gone view is skipped along with its whole subtree, so text in a collapsed
        // section never counts.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Brackets mark each view's bounds: contains("[洗车]") matches only a label that reads
            // exactly 洗车, while a search without brackets also matches inside longer texts such as
            // 洗车中心.
            texts.append('[').append(((TextView) view).getText()).append(']');
        }
        // Children are visited depth first in index order, which is what gives the indexOf-based
        // order checks their meaning.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first visible view under root that shows the text. */
    public static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match; contentEquals compares the CharSequence the view holds with
        // the string, character by character.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // The first match in depth-first child order wins; null means no visible match, and most
        // callers use the result at once.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the main screen's mall tab and waits for its deals. */
    static Fragment openMall(MainActivity main) {
        withText(main.findViewById(R.id.main_tab_layout), "商城").performClick();
        TestApp.idle();
        Fragment mall = null;
        // Keeps the last MallFragment in the manager's list; if there is none, mall stays null and
        // getView below throws.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MallFragment) {
                mall = fragment;
            }
        }
        final View root = mall.getView();
        // Waits for text containing 已售, which the deal rows carry, so the helper returns with
        // deals loaded.
        TestApp.await(() -> texts(root).contains("已售"));
        return mall;
    }

    @Test
    public void mallHomeShowsTheCitysAdsCategoriesAndDealsAndReloadsForAnotherCity() {
        MainActivity main = TestApp.startMain();
        Fragment mall = openMall(main);
        View root = mall.getView();
        String shown = texts(root);
        assertTrue(shown, shown.contains("[东莞市]") && shown.contains("[洗车]") && shown.contains("[保养]"));
        assertTrue(shown, shown.contains("南城店"));
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recycler_view);
        // The count is written as 3 + 10, giving 13 items for the default city's home list.
        assertEquals(3 + 10, list.getAdapter().getItemCount());

        // the coupons tab of the same list
        root.findViewById(R.id.tab_bar2).performClick();
        TestApp.idle();
        assertTrue(texts(root), texts(root).contains("已领"));

        // another city from the city window
        root.findViewById(R.id.title_bar_city).performClick();
        TestApp.idle();
        // The city window's list is found under the fragment's own view.
        ListView cities = (ListView) root.findViewById(R.id.window_list_primary);
        int guangzhou = -1;
        // Keeps the last row reading 广州市; if none does, -1 stays and is passed on to
        // performItemClick.
        for (int i = 0; i < cities.getCount(); i++) {
            if (String.valueOf(cities.getItemAtPosition(i)).equals("广州市")) {
                guangzhou = i;
            }
        }
        cities.performItemClick(null, guangzhou, guangzhou);
        // The new city is confirmed by a shop name from its list, and the old city by the absence
        // of one of its own.
        TestApp.await(() -> texts(root).contains("天河店"));
        assertTrue(texts(root), texts(root).contains("[广州市]") && !texts(root).contains("南城店"));
    }

    /** Drags a list up by most of its height, as a finger does, and lets it settle. */
    public static void swipeUp(View list) {
        // Down, ten moves 20 ms apart, then up at 400 ms; for a list 1000 px high the finger goes
        // from y 900 to y 100 in steps of 80 px.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, from = list.getHeight() * 0.9f, to = list.getHeight() * 0.1f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, to, 0));
        // Idling the main looper for three seconds of Robolectric's clock lets the fling finish
        // and any load it triggers run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
    }

    static PopupWindow popup() {
        // Robolectric records the latest PopupWindow the app showed; callers use the result
        // straight away, so one must have been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Opens the category page of the mall's tile with this name. */
    static ShopActivity openCategory(MainActivity main, String name) {
        View root = openMall(main).getView();
        ((View) withText(root, name).getParent()).performClick();
        ShopActivity shops = (ShopActivity) TestApp.next(main);
        // Returns only once the list has at least one row.
        TestApp.await(() -> ((RecyclerView) shops.findViewById(R.id.list)).getAdapter().getItemCount() > 0);
        return shops;
    }

    @Test
    public void categoryPageListsItsShopsPageByPageAndFiltersThroughTheTabs() {
        MainActivity main = TestApp.startMain();
        ShopActivity shops = openCategory(main, "洗车");
        RecyclerView list = (RecyclerView) shops.findViewById(R.id.list);
        // The first page holds ten shops; swiping to the end fetches the next page, which here
        // adds one more, giving 11.
        assertEquals(10, list.getAdapter().getItemCount());
        View tabs = shops.findViewById(R.id.group_tab);
        // The tabs read category, area and order, in that order.
        assertTrue(texts(tabs), texts(tabs).startsWith("[洗车][全市][离我最近]"));

        swipeUp(list);
        TestApp.await(() -> list.getAdapter().getItemCount() == 11);

        // another category from the first tab
        withText(tabs, "洗车").performClick();
        TestApp.idle();
        View menu = popup().getContentView();
        ((android.widget.AdapterView<?>) menu).performItemClick(withText(menu, "美容"), 2, 2);
        TestApp.await(() -> texts(list).contains("美容中心"));
        assertTrue(texts(list), !texts(list).contains("洗车中心"));
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void searchSuggestsWordsAndOpensTheShopsFoundKeepingTheWordInTheHistory() {
        MainActivity main = TestApp.startMain();
        View root = openMall(main).getView();
        root.findViewById(R.id.title_bar_search).performClick();
        SearchActivity search = (SearchActivity) TestApp.next(main);
        HotWordView hot = (HotWordView) search.findViewById(R.id.search_hot_word);
        TestApp.await(() -> texts(hot).contains("[四轮定位]"));

        ((TextView) search.findViewById(R.id.title_bar_editor)).setText("打蜡");
        ListView suggestions = (ListView) search.findViewById(R.id.search_recommend_list);
        TestApp.await(() -> texts(suggestions).contains("[打蜡洗车]"));
        View row = withText(suggestions, "打蜡洗车");
        // Position 0 takes the suggestion to be the first row.
        suggestions.performItemClick(row, 0, 0);
        ShopActivity shops = (ShopActivity) TestApp.next(search);
        RecyclerView list = (RecyclerView) shops.findViewById(R.id.list);
        TestApp.await(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("打蜡洗车", ((TextView) shops.findViewById(R.id.title_bar_title)).getText().toString());
        assertTrue(texts(list), texts(list).contains("洗车中心") && !texts(list).contains("美容中心"));
        // The chosen word is stored first in the search history read through SearchDao.
        assertEquals("打蜡洗车", SearchDao.getInstance().getKeywords().get(0));

        // a hot word searches at once
        withText(hot, "四轮定位").performClick();
        ShopActivity tyres = (ShopActivity) TestApp.next(search);
        TestApp.await(() -> texts(tyres.findViewById(R.id.list)).contains("轮胎中心"));
    }

    /** Opens the first shop of the car-wash category. */
    static ShopDetailActivity openShop(MainActivity main) {
        ShopActivity shops = openCategory(main, "洗车");
        RecyclerView list = (RecyclerView) shops.findViewById(R.id.list);
        // findViewHolderForAdapterPosition returns null until the row is laid out, which
        // openCategory's wait for a non-empty adapter comes before.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShopDetailActivity detail = (ShopDetailActivity) TestApp.next(shops);
        // Returns once the recommendations section lists a car-wash shop.
        TestApp.await(() -> texts(detail.findViewById(R.id.layout_shop_recommend)).contains("洗车中心"));
        return detail;
    }

    @Test
    public void shopDetailShowsDealsCouponsAndSimilarShopsCallsShowsPhotosAndKeepsAFavourite() {
        MainActivity main = TestApp.startMain();
        ShopDetailActivity detail = openShop(main);
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[车之美洗车中心(南城店)]") && shown.contains("精致洗车"));

        dialer("0769-20001001");
        detail.findViewById(R.id.shop_tel).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(detail).getNextStartedActivity().getAction());
        detail.findViewById(R.id.shop_logo).performClick();
        Activity pictures = TestApp.next(detail);
        // The picture screen opens on 1/2, the first of two photos.
        assertTrue(texts(pictures.getWindow().getDecorView()), texts(pictures.getWindow().getDecorView()).contains("[1/2]"));

        // a favourite needs a login first
        detail.findViewById(R.id.title_bar_action_image).performClick();
        // Logged out, the favourite button starts the login screen instead of saving anything.
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertTrue(login.getComponent().getClassName().endsWith("LoginActivity"));
        TestApp.login();
        shadowOf(detail).receiveResult(login, Activity.RESULT_OK, null);
        ImageView favorite = (ImageView) detail.findViewById(R.id.title_bar_action_image);
        // Waits for the reload after login before tapping the favourite.
        TestApp.await(() -> detail.findViewById(R.id.progress_view).getVisibility() == View.GONE);
        favorite.performClick();
        // The button is disabled while the favourite request runs, so enabled again means the
        // reply has been applied.
        TestApp.await(() -> favorite.isEnabled());
        // getCreatedFromResId tells which drawable resource the ImageView was given.
        assertEquals(R.drawable.title_bar_image_favorite_checked, shadowOf(favorite.getDrawable()).getCreatedFromResId());
    }

    /** Opens the mall's first deal. */
    static GroupDetailActivity openDeal(MainActivity main) {
        View root = openMall(main).getView();
        // findViewById returns the first item_product_layout in the tree, so this opens the first
        // deal.
        root.findViewById(R.id.item_product_layout).performClick();
        GroupDetailActivity deal = (GroupDetailActivity) TestApp.next(main);
        TestApp.await(() -> deal.findViewById(R.id.layout_recommend).getVisibility() == View.VISIBLE);
        return deal;
    }

    @Test
    public void dealDetailShowsPackagesRulesShopsAndPhotosKeepsAFavouriteAndStaysClosedToBuying() {
        MainActivity main = TestApp.startMain();
        // Logged in before opening, so the favourite tap needs no trip through the login screen.
        TestApp.login();
        GroupDetailActivity deal = openDeal(main);
        String shown = texts(deal.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[车之美 精致洗车]") && shown.contains("[免费检测]") && shown.contains("请提前一天电话预约")
                && shown.contains("南城东华路11号"));
        TextView buy = (TextView) deal.findViewById(R.id.group_buy);
        // Buying is shut: the button reads 暂未开放 and is disabled.
        assertEquals("暂未开放", buy.getText().toString());
        assertTrue(!buy.isEnabled());

        deal.findViewById(R.id.group_header).performClick();
        Activity pictures = TestApp.next(deal);
        assertTrue(texts(pictures.getWindow().getDecorView()).contains("[1/1]"));

        ImageView favorite = (ImageView) deal.findViewById(R.id.title_bar_action_image);
        favorite.performClick();
        TestApp.await(() -> favorite.isEnabled());
        assertEquals(R.drawable.title_bar_image_favorite_checked, shadowOf(favorite.getDrawable()).getCreatedFromResId());
        // opened again, the deal is still a favourite
        GroupDetailActivity again = (GroupDetailActivity) org.robolectric.Robolectric.buildActivity(GroupDetailActivity.class, deal.getIntent()).setup().get();
        TestApp.await(() -> again.findViewById(R.id.layout_recommend).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.title_bar_image_favorite_checked,
                shadowOf(((ImageView) again.findViewById(R.id.title_bar_action_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void couponIsClaimedAndShownAsAQrCode() {
        MainActivity main = TestApp.startMain();
        TestApp.login();
        View root = openMall(main).getView();
        root.findViewById(R.id.tab_bar2).performClick();
        TestApp.idle();
        root.findViewById(R.id.item_product_layout).performClick();
        FavorDetailActivity favor = (FavorDetailActivity) TestApp.next(main);
        TestApp.await(() -> favor.findViewById(R.id.layout_favor_recommend).getVisibility() == View.VISIBLE);
        String shown = texts(favor.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[车之美 到店立减20元]") && shown.contains("获取须知") && shown.contains("相关推荐"));

        favor.findViewById(R.id.favor_key).performClick();
        // The code dialog appears only after a request, so the test waits until ShadowDialog
        // reports one that is showing.
        TestApp.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView qr = (ImageView) dialog.findViewById(R.id.ticket_qr_code);
        // The QR image is set once it has been made; a null drawable means it is not there yet.
        TestApp.await(() -> qr.getDrawable() != null);
        assertEquals("车之美 到店立减20元", ((TextView) dialog.findViewById(R.id.ticket_name)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.ticket_code)).getText().toString().startsWith("8001"));
    }

    @Test
    public void branchShopsOfADealAreListedAndOpenTheirShop() {
        MainActivity main = TestApp.startMain();
        GroupDetailActivity deal = openDeal(main);
        deal.findViewById(R.id.group_shop).performClick();
        Activity branches = TestApp.next(deal);
        ListView list = (ListView) branches.findViewById(R.id.list);
        // 店通用 is part of the branch count label, for example [2店通用] when two shops take the deal.
        TestApp.await(() -> texts(list).contains("店通用"));
        assertTrue(texts(list), texts(list).contains("[2店通用]") && texts(list).contains("[车之美洗车中心(南城店)]"));
        // Position 1 is the second row; getChildAt(1) is its view only while the list shows its
        // first rows.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShopDetailActivity shop = (ShopDetailActivity) TestApp.next(branches);
        TestApp.await(() -> texts(shop.findViewById(R.id.layout_shop_detail)).contains("[车之美洗车中心(南城店)]"));
    }
}
