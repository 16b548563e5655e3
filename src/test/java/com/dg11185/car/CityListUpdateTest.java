/*
 * Checks that starting the main screen replaces the installed city lists with the backend's newer
 * ones. Both list versions are reset to the default first, then the test waits until both reach 46
 * and checks the stored insurance version and two lookups in the city table.
 */
package com.dg11185.car;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.dg11185.car.data.CityData;
import com.dg11185.car.db.dao.CityDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CityListUpdateTest {

    @Test
    public void startTakesTheServersNewerCityLists() {
        CityData cityData = CityData.getInstance();
        // as installed: the lists that came with car_base
        cityData.cityDataVersion = CityData.DEFAULT_DATA_VERSION;
        cityData.insCityDataVersion = CityData.DEFAULT_DATA_VERSION;
        TestApp.startMain();
        // Both lists are fetched in the background, so the test waits rather than checking right
        // after start.
        TestApp.await(() -> cityData.cityDataVersion == 46 && cityData.insCityDataVersion == 46);
        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences(CityData.PRE_NAME, Context.MODE_PRIVATE);
        assertEquals(46, preferences.getInt(CityData.PRE_KEY_INS_VERSION, 0));
        assertEquals("东莞市", CityDao.getInstance().getCity("0001900017").name);
        assertEquals(4, CityDao.getInstance().getChildCity(1, 1).size());
    }
}
