/*
 * Process-wide singleton for the current city, the last located position, weather, oil prices and
 * the versions of the two local city lists. The constructor restores the city, coordinates and
 * versions from the preferences_city store. Where nothing is saved, it falls back to the default
 * area, that city's coordinates and DEFAULT_DATA_VERSION. Each sync method sets the field and
 * writes it back with apply(), which saves in the background.
 */
package com.dg11185.car.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.dg11185.car.MainApp;
import com.dg11185.car.db.bean.City;
import com.dg11185.car.db.bean.Oil;
import com.dg11185.car.db.bean.Weather;
import com.dg11185.car.db.dao.CityDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前城市、最近一次定位的经纬度、天气与油价，以及本地城市数据的版本。
 * 当前城市、经纬度和版本号保存在 SharedPreferences 中。
 */
public class CityData {

	public static final String PRE_NAME = "preferences_city";
	public static final String PRE_KEY_AREA = "current_area";
	public static final String PRE_KEY_LAT = "lat";
	public static final String PRE_KEY_LNG = "lng";
	public static final String PRE_KEY_VERSION = "city_data_version";
	public static final String PRE_KEY_INS_VERSION = "ins_city_data_version";

	/** 默认城市：东莞 */
	public static final String DEFAULT_AREA = "0001900017";
	/** 随安装包发布的 car_base 中城市数据的版本 */
	public static final int DEFAULT_DATA_VERSION = 45;

	private static CityData instance = null;

	/**
	 * Created lazily on the first call, which must come after MainApp.onCreate because the
	 * constructor reads preferences through MainApp.getContext().
	 */
	public static CityData getInstance() {
		if (instance == null) {
			instance = new CityData();
		}
		return instance;
	}

	// 当前城市，不为 null
	public City currentCity;
	// 最近一次定位的经纬度
	public double lat, lng;
	// 当前城市的天气与油价，页面持有这两个对象，更新时在原处修改
	public Weather weather = new Weather();
	public List<Oil> oilList = new ArrayList<>();
	// 普通城市列表与投保城市列表的数据版本
	public int cityDataVersion;
	public int insCityDataVersion;

	private CityData() {
		SharedPreferences preferences = MainApp.getContext().getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		currentCity = CityDao.getInstance().getCity(preferences.getString(PRE_KEY_AREA, DEFAULT_AREA));
		// A saved area that tb_city (type 0) no longer contains falls back to the default area, so
		// currentCity stays non-null as long as the default row exists.
		if (currentCity == null) {
			currentCity = CityDao.getInstance().getCity(DEFAULT_AREA);
		}
		// SharedPreferences has no double type, so each coordinate is stored as its long bit
		// pattern and decoded here; the defaults are the current city's own coordinates.
		lat = Double.longBitsToDouble(preferences.getLong(PRE_KEY_LAT, Double.doubleToLongBits(currentCity.lat)));
		lng = Double.longBitsToDouble(preferences.getLong(PRE_KEY_LNG, Double.doubleToLongBits(currentCity.lng)));
		cityDataVersion = preferences.getInt(PRE_KEY_VERSION, DEFAULT_DATA_VERSION);
		insCityDataVersion = preferences.getInt(PRE_KEY_INS_VERSION, DEFAULT_DATA_VERSION);
	}

	/**
	 * 当前所在地区（区县），未定位过时为当前城市
	 */
	public City getCurrentArea() {
		// tb_current_area holds at most one row; until one is saved, the current city stands in.
		City area = CityDao.getInstance().getCurrentArea();
		return area == null ? currentCity : area;
	}

	// 同步当前城市
	public void syncCurrentCity(City city) {
		currentCity = city;
		// Only the area code is persisted; the constructor looks the city up again by that code.
		getPreferences().edit().putString(PRE_KEY_AREA, city.area).apply();
	}

	// 同步定位的经纬度
	public void syncLatLng(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
		getPreferences().edit()
				.putLong(PRE_KEY_LAT, Double.doubleToLongBits(lat))
				.putLong(PRE_KEY_LNG, Double.doubleToLongBits(lng))
				.apply();
	}

	// 同步城市数据版本，在 CityDao.updateDataVersion 写入新列表之后调用
	public void syncDataVersion() {
		getPreferences().edit()
				.putInt(PRE_KEY_VERSION, cityDataVersion)
				.putInt(PRE_KEY_INS_VERSION, insCityDataVersion)
				.apply();
	}

	private SharedPreferences getPreferences() {
		return MainApp.getContext().getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
	}
}
