/*
 * Robolectric tests of the map screens: nearby shops on MapShakeActivity, one shop on
 * ShopMapActivity, the driving route and the hand-off to a navigation app on RoutePlanActivity,
 * and how the startup location fix, set through the car.location system property, reaches the
 * tabs. Markers are found as child views of the map view tagged with a Baidu Marker, and tapMarker
 * ties each to ShopData.SHAKE_ITEMS through the POSITION int in the marker's extra info, so the
 * shared static list and the markers must stay in step. The @After method clears the property and
 * restores the default city, both of which outlive a test.
 */
package com.dg11185.car.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.dg11185.car.MainActivity;
import com.dg11185.car.R;
import com.dg11185.car.TestApp;
import com.dg11185.car.data.CityData;
import com.dg11185.car.data.ShopData;
import com.dg11185.car.db.bean.Shop;
import com.dg11185.car.db.dao.CityDao;
import com.dg11185.car.db.dao.IndustryDao;
import com.dg11185.car.home.HomeFragment;
import com.dg11185.car.mall.MallFragment;
import com.dg11185.car.mall.ShopActivity;
import com.dg11185.car.mall.ShopDetailActivity;
import com.dg11185.car.util.Tools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @After
    public void tearDown() {
        System.clearProperty("car.location");
        CityData.getInstance().syncCurrentCity(CityDao.getInstance().getCity(CityData.DEFAULT_AREA));
    }

    /** 商城的地图图标 → 附近商家：定位后查询并标注，分类面板筛选，标注窗口进入详情或路线，切换到列表 */
    @Test
    public void shopsNearMe() {
        MainActivity main = TestApp.startMain();
        MallFragment mall = showTab(main, R.string.tab_mall, MallFragment.class);
        // Waits for more than one category under parent 0, so the category panel has rows to
        // choose from.
        TestApp.await(() -> IndustryDao.getInstance().getChildren(0).size() > 1);
        click(mall.getView().findViewById(R.id.title_bar_action_image));
        MapShakeActivity shake = (MapShakeActivity) TestApp.next(main);
        // Ten markers come from the first nearby query.
        TestApp.await(() -> markers(shake).size() == 10);
        CheckedTextView title = (CheckedTextView) shake.findViewById(R.id.title_bar_title);
        assertEquals("全部分类", title.getText().toString());

        // The title's checked state tracks the open category panel: checked while open, cleared
        // once a row is chosen.
        click(title);
        assertTrue(title.isChecked());
        ListView categories = (ListView) shake.findViewById(R.id.window_list_primary);
        int wash = position(categories, "洗车");
        // The adapter's item id is passed as well, in case the listener reads the id rather than
        // the position.
        categories.performItemClick(null, wash, categories.getAdapter().getItemId(wash));
        assertFalse(title.isChecked());
        assertEquals("洗车", title.getText().toString());
        // industries joins the distinct industryId values with commas, so a string without a comma
        // means every shop in the list now has that single id.
        TestApp.await(() -> !ShopData.SHAKE_ITEMS.isEmpty() && industries(ShopData.SHAKE_ITEMS).equals("105102"));
        // One marker per shop in the shared list.
        assertEquals(ShopData.SHAKE_ITEMS.size(), markers(shake).size());

        // Tapping marker 2 fills the info window with its shop; the detail, route and list buttons
        // below act on that shop.
        Shop shop = tapMarker(shake, 2);
        click(shake.findViewById(R.id.map_shop_detail));
        Activity detail = TestApp.next(shake);
        assertTrue(detail instanceof ShopDetailActivity);
        // The detail screen loads the shop asynchronously, so its address is awaited.
        TestApp.await(() -> shop.address.equals(text(detail, R.id.shop_address)));
        click(shake.findViewById(R.id.map_shop_route));
        assertEquals(shop.name, text(TestApp.next(shake), R.id.shop_name));
        click(shake.findViewById(R.id.map_list_switch));
        Activity list = TestApp.next(shake);
        assertTrue(list instanceof ShopActivity);
        assertEquals("商家", text(list, R.id.title_bar_title));
    }

    /** 商家详情的地址 → 商家地图：该商家标注在视野内，点击放大，标注窗口进入路线 */
    @Test
    public void shopOfDetailOnMap() {
        TestApp.backend();
        ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class,
                new Intent().putExtra("SHOP_ID", 28)).setup().get();
        TestApp.await(() -> !text(detail, R.id.shop_address).isEmpty());
        click(detail.findViewById(R.id.shop_address));
        ShopMapActivity map = (ShopMapActivity) TestApp.next(detail);
        assertEquals("爱车坊美容中心(越秀店)", text(map, R.id.title_bar_title));
        TestApp.await(() -> markers(map).size() == 1);
        // the first fix comes once the map has its size, so the shop is fitted into view
        com.baidu.mapapi.map.MapView mapView = (com.baidu.mapapi.map.MapView) map.findViewById(R.id.baidu_map_view);
        TestApp.idle();
        // The marker view's bounds must lie inside the map view's, so the shop was fitted into
        // view.
        View shown = markers(map).get(0);
        assertTrue(shown.getLeft() >= 0 && shown.getTop() >= 0
                && shown.getRight() <= mapView.getWidth() && shown.getBottom() <= mapView.getHeight());
        tapMarker(map, 0);
        assertEquals(text(detail, R.id.shop_address), text(map, R.id.map_shop_address));
        // Tapping the marker zooms the map to DEFAULT_FOCUS_ZOOM_LEVEL, compared exactly.
        TestApp.await(() -> mapView.getMap().getMapStatus().zoom == ShopMapActivity.DEFAULT_FOCUS_ZOOM_LEVEL);
        click(map.findViewById(R.id.map_shop_route));
        assertEquals("爱车坊美容中心(越秀店)", text(TestApp.next(map), R.id.route_destination));
    }

    /** 路线：从定位点到商家的驾车路线；导航交给已安装的地图应用，没有时提示 */
    @Test
    public void routeAndNavigation() {
        TestApp.backend();
        // Started on its own, without the main screen; nearby shops still load.
        MapShakeActivity shake = Robolectric.buildActivity(MapShakeActivity.class).setup().get();
        TestApp.await(() -> markers(shake).size() == 10);
        Shop shop = tapMarker(shake, 0);
        click(shake.findViewById(R.id.map_shop_route));
        RoutePlanActivity route = (RoutePlanActivity) TestApp.next(shake);
        assertEquals("我的位置", text(route, R.id.route_source));
        assertEquals(shop.address, text(route, R.id.shop_address));
        TestApp.await(() -> markers(route).size() == 2);   // 起点与终点

        click(route.findViewById(R.id.car_navigate));
        // While no app handles the navigation intent, a toast is shown and nothing is started.
        assertEquals("尚未安装支持的地图APP", ShadowToast.getTextOfLatestToast());
        // Registers an activity with a VIEW filter for the google.navigation scheme, so the second
        // tap resolves and starts it.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "maps.Navigation");
        shadowOf(route.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("google.navigation");
        shadowOf(route.getPackageManager()).addIntentFilterForActivity(maps, filter);
        click(route.findViewById(R.id.car_navigate));
        Intent navigation = shadowOf(route).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", navigation.getPackage());
        // The data is google.navigation:q=lat,lng&mode=d, with coordinates converted by
        // Tools.TO_GLAT and TO_GLNG and written by %f under Locale.CHINA, six decimals with a dot.
        assertEquals(String.format(java.util.Locale.CHINA, "google.navigation:q=%f,%f&mode=d",
                Tools.TO_GLAT(shop.lat), Tools.TO_GLNG(shop.lng)), navigation.getDataString());
    }

    /** 启动时定位：所在城市交给各标签页，首页、商城页显示它，记账页把它存为当前地区 */
    @Test
    public void locatedCityGoesToTheTabs() {
        // The startup fix is placed at these coordinates, for which the test expects 深圳市.
        System.setProperty("car.location", "22.5450,114.0600");
        MainActivity main = TestApp.startMain();
        // The fix arrives asynchronously after start, so the city is awaited before the tabs are
        // read.
        TestApp.await(() -> "深圳市".equals(CityData.getInstance().currentCity.name));
        HomeFragment home = showTab(main, R.string.tab_home, HomeFragment.class);
        assertEquals("深圳市", ((TextView) home.getView().findViewById(R.id.title_bar_city)).getText().toString());
        MallFragment mall = showTab(main, R.string.tab_mall, MallFragment.class);
        assertEquals("深圳市", ((TextView) mall.getView().findViewById(R.id.title_bar_city)).getText().toString());
        // The stored current area in CityDao is checked apart from the in-memory CityData.
        assertEquals("深圳市", CityDao.getInstance().getCurrentArea().name);
        // lat comes from the fix itself, 22.545, not from the city record.
        assertEquals(22.545, CityData.getInstance().lat, 1e-9);
    }

    /** 定位失败：保留当前城市，附近商家以当前地区的坐标查询 */
    @Test
    public void failedFixKeepsTheCity() {
        // With the fix failing, the city must stay at the default one.
        System.setProperty("car.location", "fail");
        MainActivity main = TestApp.startMain();
        TestApp.idle();
        assertEquals("东莞市", CityData.getInstance().currentCity.name);
        MapShakeActivity shake = Robolectric.buildActivity(MapShakeActivity.class).setup().get();
        TestApp.await(() -> markers(shake).size() == 10);
        // CityData's latitude equals the current city's, so the nearby query fell back to the
        // city's coordinates.
        assertEquals(CityData.getInstance().currentCity.lat, CityData.getInstance().lat, 1e-9);
        assertNotNull(main);
    }

    /** 放大、缩小按钮在 5 至 20 级的界限处失效 */
    @Test
    public void zoomStopsAtTheLimits() {
        TestApp.backend();
        MapShakeActivity shake = Robolectric.buildActivity(MapShakeActivity.class).setup().get();
        View in = shake.findViewById(R.id.map_zoom_in);
        View out = shake.findViewById(R.id.map_zoom_out);
        // At most 30 clicks, stopping as soon as the button disables, so a button that never
        // disables still ends the loop and fails the assertion.
        for (int i = 0; i < 30 && in.isEnabled(); i++) {
            click(in);
        }
        assertFalse(in.isEnabled());
        // Zoom-in stops at level 20 and zoom-out at 5; at each limit the opposite button stays
        // enabled.
        assertEquals(20f, ((com.baidu.mapapi.map.MapView) shake.findViewById(R.id.baidu_map_view)).getMap().getMapStatus().zoom, 0);
        assertTrue(out.isEnabled());
        for (int i = 0; i < 30 && out.isEnabled(); i++) {
            click(out);
        }
        assertEquals(5f, ((com.baidu.mapapi.map.MapView) shake.findViewById(R.id.baidu_map_view)).getMap().getMapStatus().zoom, 0);
        assertTrue(in.isEnabled());
    }

    /** 商家详情与商家地图替换、清空共用列表后，回到附近商家再点标注仍是原来的商家 */
    @Test
    public void nearbyMarkersSurviveTheShopMap() {
        TestApp.backend();
        // The controller is kept so the nearby screen can be paused and resumed around the other
        // screens.
        ActivityController<MapShakeActivity> controller = Robolectric.buildActivity(MapShakeActivity.class).setup();
        MapShakeActivity shake = controller.get();
        TestApp.await(() -> markers(shake).size() == 10);
        // A copy, because the shop map empties the shared list below.
        List<Shop> nearby = new ArrayList<>(ShopData.SHAKE_ITEMS);
        tapMarker(shake, 0);
        click(shake.findViewById(R.id.map_shop_detail));
        // Paused before the detail screen starts, as a screen sent to the background would be.
        controller.pause();
        Activity detail = TestApp.next(shake);
        TestApp.await(() -> !text(detail, R.id.shop_address).isEmpty());
        click(detail.findViewById(R.id.shop_address));
        Intent toMap = shadowOf(detail).getNextStartedActivity();
        // The shop map runs its whole lifecycle; afterwards SHAKE_ITEMS is empty.
        Robolectric.buildActivity(ShopMapActivity.class, toMap).setup().pause().stop().destroy();
        assertTrue(ShopData.SHAKE_ITEMS.isEmpty());

        controller.resume();
        // tapMarker reads SHAKE_ITEMS.get(5), so after resume the list must again hold the
        // original nearby shops for the names to match.
        assertEquals(nearby.get(5).name, tapMarker(shake, 5).name);
        click(shake.findViewById(R.id.map_shop_route));
        assertEquals(nearby.get(5).name, text(TestApp.next(shake), R.id.shop_name));
    }

    // ---------------------------------------------------------------- helpers

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T showTab(MainActivity main, int title, Class<T> type) {
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tab_layout);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // The tab whose text equals the string resource is clicked, and the search stops at
            // the first match.
            if (main.getString(title).contentEquals(((TextView) tabs.getChildAt(i)).getText())) {
                click(tabs.getChildAt(i));
                break;
            }
        }
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    private static List<View> markers(Activity activity) {
        // The route screen has its own map view id; the other screens use baidu_map_view.
        ViewGroup map = (ViewGroup) activity.findViewById(activity instanceof RoutePlanActivity
                ? R.id.route_plan_map : R.id.baidu_map_view);
        List<View> markers = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            // Only children tagged with a Marker count; other children of the map view are
            // skipped.
            if (map.getChildAt(i).getTag() instanceof Marker) {
                markers.add(map.getChildAt(i));
            }
        }
        return markers;
    }

    /** Taps the marker whose POSITION is given; the info window must show that shop. */
    private static Shop tapMarker(Activity activity, int position) {
        for (View marker : markers(activity)) {
            // POSITION from the marker's extra info is used as the index into SHAKE_ITEMS.
            if (((Marker) marker.getTag()).getExtraInfo().getInt("POSITION") == position) {
                click(marker);
                Shop shop = ShopData.SHAKE_ITEMS.get(position);
                // The info window must show that shop's name, which keeps markers and list in
                // step.
                assertEquals(shop.name, text(activity, R.id.map_shop_name));
                return shop;
            }
        }
        throw new AssertionError("no marker " + position);
    }

    private static String industries(List<Shop> shops) {
        StringBuilder ids = new StringBuilder();
        for (Shop shop : shops) {
            // Each industryId is kept once, comma-separated, in first-seen order.
            if (ids.indexOf(String.valueOf(shop.industryId)) < 0) {
                ids.append(ids.length() == 0 ? "" : ",").append(shop.industryId);
            }
        }
        return ids.toString();
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches a row by its item's toString, exactly.
            if (name.equals(list.getAdapter().getItem(i).toString())) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(View view) {
        // performClick returns false when no click listener is set, so such a view fails here; the
        // looper is then idled so the click's effects run.
        assertTrue(view.performClick());
        TestApp.idle();
    }
}
