package com.dg11185.car.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dg11185.car.db.bean.City;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** CityDao's queries on the shipped car_base. */
@RunWith(RobolectricTestRunner.class)
public class CityDaoTest {

    @Test
    public void queriesOnShippedCarBase() {
        CityDao dao = CityDao.getInstance();
        // provinces hang under root 1, municipalities first; Guangdong is area 00019, id 20
        List<City> provinces = dao.getChildCity(1);
        assertEquals(31, provinces.size());
        assertEquals("北京市", provinces.get(0).name);
        assertEquals("00001", provinces.get(0).area);
        City guangdong = dao.getCity("00019");
        assertEquals(20, guangdong.id);
        assertEquals("粤", guangdong.license);
        // cities in order: 广州 first, 深圳 is the 0001900002 of the insurance forms
        List<City> cities = dao.getChildCity(guangdong.id, 1);
        assertEquals(21, cities.size());
        assertEquals("广州市", cities.get(0).name);
        assertEquals("0001900002", dao.getCity(440300, 1).area);
        City dongguan = dao.getCity("0001900017");
        assertEquals("东莞市", dongguan.name);
        assertEquals("粤", dongguan.license);
        assertEquals(441900, dongguan.unityId);
        // Dongguan has no districts under it in the full list, so its child list is empty rather
        // than null.
        assertTrue(dao.getChildCity(dongguan.id).isEmpty());
        // a district's parents lead back to its province
        City tianhe = dao.getCity(440106);
        assertEquals("广州市", dao.getCity(tianhe.pid).name);
        assertEquals("000190000100004", tianhe.area);
        assertEquals("朝阳区", dao.getChildCity(2, 1).get(2).name);
        // the insurance list (type 1) is a subset; unknown codes give null
        assertEquals(4, dao.getChildCity(1, 1).size());
        assertEquals("成都市", dao.getCity("0002300001").name);
        // Chengdu is in the full list but absent from type 1, so the typed lookup gives null.
        assertNull(dao.getCity("0002300001", 1));
        assertNull(dao.getCity("99999"));
        // a newer insurance list replaces type 1 only; the full list is written back afterwards
        List<City> insList = new ArrayList<>();
        collect(dao, 1, insList);
        // 101 entries: the four type-1 provinces plus every type-1 descendant, in the
        // parent-before-children order collect builds.
        assertEquals(4 + 16 + 16 + 16 + 21 + 11 + 9 + 3 + 5, insList.size());
        List<City> newer = new ArrayList<>(insList);
        // 440300 is Shenzhen, the code checked above to map to area 0001900002.
        newer.removeIf(city -> city.id == 440300);
        dao.updateDataVersion(newer, 1);
        assertNull(dao.getCity(440300, 1));
        assertEquals("深圳市", dao.getCity(440300).name);
        dao.updateDataVersion(insList, 1);
        // The written-back entry keeps its license, not just its presence.
        assertEquals("粤", dao.getCity("0001900002", 1).license);
    }

    /**
     * Walks the type 1 tree depth first, adding each city before its children. It recurses only
     * through type 1 children and stops where a city has none.
     */
    private static void collect(CityDao dao, int pid, List<City> out) {
        for (City city : dao.getChildCity(pid, 1)) {
            out.add(city);
            collect(dao, city.id, out);
        }
    }
}
