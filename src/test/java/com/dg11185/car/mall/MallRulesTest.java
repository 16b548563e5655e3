/*
 * Robolectric checks of two behaviours under the mall: the area and sort tabs of a category page,
 * driven through the popup-menu helper choose, and how HotWordView packs words into rows. The
 * filter test fixes the location through the car.location system property only while the main
 * screen starts. The @After method restores both the default city and its coordinates, since they
 * live in statics the next test would otherwise inherit.
 */
package com.dg11185.car.mall;

import static com.dg11185.car.mall.MallTest.popup;
import static com.dg11185.car.mall.MallTest.texts;
import static com.dg11185.car.mall.MallTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dg11185.car.MainActivity;
import com.dg11185.car.R;
import com.dg11185.car.TestApp;
import com.dg11185.car.data.CityData;
import com.dg11185.car.db.bean.City;
import com.dg11185.car.db.dao.CityDao;
import com.dg11185.ui.HotWordView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rules the mall's lists rest on: the shop filter tabs and the hot-word grid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MallRulesTest {

    /**
     * Opens the tab's popup and clicks every entry equal to option; if none matches, nothing is
     * clicked and no error is raised, so only a later assertion fails.
     */
    private static void choose(View tabs, String tab, String option) {
        withText(tabs, tab).performClick();
        TestApp.idle();
        // popup() gives the latest PopupWindow shown in the app, and its content view is cast to
        // an AdapterView whose items are compared as strings.
        AdapterView<?> menu = (AdapterView<?>) popup().getContentView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (option.equals(menu.getItemAtPosition(i))) {
                menu.performItemClick(null, i, i);
            }
        }
        TestApp.idle();
    }

    @Test
    public void filterTabsNarrowTheAreaSortTheShopsAndReloadOnlyOnAChange() {
        // a user located in Guangzhou
        System.setProperty("car.location", "23.1291,113.2644");
        MainActivity main = TestApp.startMain();
        // Cleared right after start, so only the startup location fix sees it.
        System.clearProperty("car.location");
        ShopActivity shops = MallTest.openCategory(main, "洗车");
        RecyclerView list = (RecyclerView) shops.findViewById(R.id.list);
        View tabs = shops.findViewById(R.id.group_tab);
        assertEquals(2, list.getAdapter().getItemCount());

        // a district of the city: only its shops
        choose(tabs, "全市", "天河区");
        // Choosing a district refetches the list; afterwards the tab is labelled with the district
        // instead of 全市, which is why later calls open it as 天河区.
        TestApp.await(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(texts(list), texts(list).contains("天河店") && texts(tabs).contains("[天河区]"));

        // the same district again: the menu closes and nothing is fetched
        choose(tabs, "天河区", "天河区");
        // Not awaited: with no fetch the progress view is never shown, so an immediate GONE check
        // means nothing was requested.
        assertEquals(View.GONE, shops.findViewById(R.id.progress_view).getVisibility());

        // the whole city, best score first
        choose(tabs, "天河区", "全市");
        TestApp.await(() -> list.getAdapter().getItemCount() == 2);
        // The default 离我最近 order, for a user in this city, puts 越秀店 first; switching to 评分最高 must
        // reverse the pair.
        assertTrue(texts(list), texts(list).indexOf("越秀店") < texts(list).indexOf("天河店"));
        choose(tabs, "离我最近", "评分最高");
        TestApp.await(() -> shops.findViewById(R.id.progress_view).getVisibility() == View.GONE);
        // One more idle after the progress view hides lets the adapter rebind the reordered rows
        // before their order is read.
        TestApp.idle();
        assertTrue(texts(list), texts(list).indexOf("[5.0分]") < texts(list).indexOf("[3.0分]")
                && texts(list).indexOf("天河店") < texts(list).indexOf("越秀店"));
    }

    /** Back to the default city and its position, which are kept in statics. */
    @After
    public void defaultCity() {
        City city = CityDao.getInstance().getCity(CityData.DEFAULT_AREA);
        CityData.getInstance().syncCurrentCity(city);
        // syncLatLng restores the coordinates separately from the city, because the filter test's
        // location fix changed them.
        CityData.getInstance().syncLatLng(city.lat, city.lng);
    }

    @Test
    public void hotWordsTakeOneCellOrTwoForALongWordFourCellsToARow() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        HotWordView hot = (HotWordView) search.findViewById(R.id.search_hot_word);
        hot.initHotWord(new String[] {"洗车", "四轮定位", "空调清洗加氟", "打蜡", "镀晶", "轮胎"});
        // 洗车 四轮定位 空调清洗加氟(2) | 打蜡 镀晶 轮胎
        assertEquals(2, hot.getChildCount());
        LinearLayout first = (LinearLayout) hot.getChildAt(0);
        // Worked through: 洗车 and 四轮定位 take one cell each and 空调清洗加氟 takes two, 1 + 1 + 2 = 4
        // cells, so the first row ends with three children and the remaining three words form the
        // second row.
        assertEquals(3, first.getChildCount());
        // A layout weight of 2 is how the long word spans two of the row's four cells.
        assertEquals(2f, ((LinearLayout.LayoutParams) first.getChildAt(2).getLayoutParams()).weight, 0f);
        assertEquals("[打蜡][镀晶][轮胎]", texts(hot.getChildAt(1)));
    }
}
