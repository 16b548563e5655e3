package com.dg11185.car.home;

import static com.dg11185.car.home.HomeScreens.click;
import static com.dg11185.car.home.HomeScreens.open;
import static com.dg11185.car.home.HomeScreens.pick;
import static com.dg11185.car.home.HomeScreens.returnResult;
import static com.dg11185.car.home.HomeScreens.row;
import static com.dg11185.car.home.HomeScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.dg11185.car.MainActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.UserData;
import com.dg11185.car.TestApp;
import com.dg11185.car.data.CityData;
import com.dg11185.car.db.bean.Weather;
import com.dg11185.car.mall.CityPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void loggedOut() {
        if (UserData.isEnable()) {
            UserData.destroy();
        }
    }

    static final String GZ = HomeData.GZ;

    /** Pulls the list down as a finger would: the spinner shows and the refresh listener runs. */
    static void pull(SwipeRefreshLayout swipe) throws Exception {
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(swipe)).onRefresh();
        TestApp.idle();
    }

    @Test
    public void homeShowsGarageWeatherAndOilAndRefreshes() throws Exception {
        TestApp.login("13900000101");
        HomeScreens.saveCar("粤A12345", GZ, "广州", "LSVAB2BR5EN123456", "CFB123456", 501);
        MainActivity main = TestApp.startMain();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        TestApp.await(() -> list.getAdapter().getItemCount() == 2 && !text(row(list, 0), R.id.home_petrol_90).equals("0.00"));
        assertEquals("首页", text(main.findViewById(R.id.main_content), R.id.title_bar_title));
        assertEquals("18℃~26℃ 多云", text(row(list, 0), R.id.home_weather_temperature));
        assertEquals("6.15", text(row(list, 0), R.id.home_petrol_90));
        assertEquals("6.25", text(row(list, 0), R.id.home_oil));
        assertEquals("粤A12345", text(row(list, 1), R.id.car_license));
        assertEquals("违章总数：2", text(row(list, 1), R.id.car_vr_total));

        // a car saved elsewhere shows after a pull to refresh
        HomeScreens.saveCar("粤A54321", GZ, "广州", "LSVAB2BR5EN654321", "CFB654321", 601);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_container);
        pull(swipe);
        TestApp.await(() -> !swipe.isRefreshing() && list.getAdapter().getItemCount() == 3);
        assertEquals("粤A54321", text(row(list, 2), R.id.car_license));
    }

    @Test
    public void changedCityReloadsWeatherAndOil() {
        MainActivity main = TestApp.startMain();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        CheckedTextView city = (CheckedTextView) main.findViewById(R.id.title_bar_city);
        TestApp.await(() -> !text(row(list, 0), R.id.home_petrol_90).equals("0.00"));

        click(city);
        assertTrue(city.isChecked());
        click(main.findViewById(R.id.window_city_more));
        assertFalse(city.isChecked());
        CityPicker provinces = (CityPicker) open(main);
        pick((ListView) provinces.findViewById(R.id.list), HomeData.PROVINCE);
        CityPicker cities = (CityPicker) open(provinces);
        pick((ListView) cities.findViewById(R.id.list), HomeData.CITY);
        returnResult(provinces, cities);
        returnResult(main, provinces);

        assertEquals(HomeData.CITY, city.getText().toString());
        assertEquals(HomeData.CITY, CityData.getInstance().currentCity.name);
        TestApp.await(() -> text(row(list, 0), R.id.home_petrol_90).equals("6.35"));
        assertEquals("24℃~31℃ 雷阵雨", text(row(list, 0), R.id.home_weather_temperature));
    }

    @Test
    public void guestPullToRefreshStopsAndWeatherIconsFollowTheId() throws Exception {
        MainActivity main = TestApp.startMain();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        TestApp.await(() -> !text(row(list, 0), R.id.home_petrol_90).equals("0.00"));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_container);
        pull(swipe);
        TestApp.await(() -> !swipe.isRefreshing());

        Weather weather = new Weather();
        weather.id = 53;
        assertEquals(R.drawable.ic_weather_53, weather.getIconRes());
        assertEquals("霾", weather.getWeather());
        weather.id = 7;
        assertEquals(R.drawable.ic_weather_07, weather.getIconRes());
        assertEquals(R.drawable.bg_weather_rainy, weather.getBackgroundRes());
    }
}
