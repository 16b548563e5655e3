/*
 * Holds the signed-in user's profile, cars and VIP records as a lazily created singleton that also
 * dispatches UserChangeListener events. Construction reads the private "preferences_user" store.
 * The session counts as enabled only if the saved flag is set and the last sync was within five
 * days, and only then are the profile fields and car and VIP lists loaded. enable() marks a login
 * in memory, sync() persists it, and destroy() logs out.
 */
package com.dg11185.car.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.dg11185.car.MainApp;
import com.dg11185.car.data.event.EventDispatcher;
import com.dg11185.car.data.event.UserChangeEvent;
import com.dg11185.car.data.listener.UserChangeListener;
import com.dg11185.car.db.bean.Car;
import com.dg11185.car.db.bean.Vip;
import com.dg11185.car.db.dao.CarDao;
import com.dg11185.car.db.dao.VipDao;

import java.util.ArrayList;
import java.util.List;

public class UserData extends EventDispatcher<UserChangeListener> {

	private static final String PRE_NAME = "preferences_user";
	public int id;
	/**
	 * Starts as "" while the other string fields start null; a disabled session assigns none of
	 * them.
	 */
	public String sessionId = "";
	public String tel;
	public String avatar;
	public String name;
	public String email; // 邮箱
	public String sex; // 性别
	public String areaNum; // 所在地区编号
	public String address; // 所在地区详细地址
	public int managerId; // 加盟商ID
	public int unReadMsgCount; // 未读消息
	public List<Car> garage;
	public List<Vip> vipList;

	private static UserData instance = null;
	/**
	 * Static but set by the constructor, so its value only means something once the instance
	 * exists.
	 */
	private static boolean enable;

	private UserData() {
		SharedPreferences preferences = MainApp.getContext().getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		enable = preferences.getBoolean("user_enable", false);
		// A missing timestamp defaults to now, so a first launch never counts as expired.
		long lastLoginSystem = preferences.getLong("last_login_system", System.currentTimeMillis());
		// 432000000 ms is 5 × 24 × 3600 × 1000, five days. If the last sync was six days ago, the
		// difference is 518400000, so the session is dropped.
		if (System.currentTimeMillis() - lastLoginSystem > 432000000L) {// 5天没上线，要重新登录
			enable = false;
		}
		if (enable) {
			id = preferences.getInt("user_id", 0);
			tel = preferences.getString("user_tel", "");
			name = preferences.getString("user_name", "");
			sessionId = preferences.getString("user_session", "");
			email = preferences.getString("user_email", "");
			avatar = preferences.getString("user_avatar", "");
			sex = preferences.getString("user_sex", "男");
			areaNum = preferences.getString("user_area", "");
			address = preferences.getString("user_address", "");
			managerId = preferences.getInt("manager_id", 0);
			unReadMsgCount = preferences.getInt("user_unread_message_count", 0);
			garage = CarDao.getInstance().getData();
			vipList = VipDao.getInstance().getData();
		} else {
			garage = new ArrayList<>();
			vipList = new ArrayList<>();
		}
	}

	public static UserData getInstance() {
		if (instance == null) {
			instance = new UserData();
		}
		return instance;
	}

	/**
	 * Builds the instance first because enable is only computed in the constructor; without that,
	 * a first call would return the field's default of false.
	 */
	public static boolean isEnable() {
		if (instance == null) {
			instance = new UserData();
		}
		return enable;
	}

	/**
	 * Sets the flag in memory only; it reaches preferences on the next sync().
	 */
	public static void enable() {
		enable = true;
	}

	/**
	 * Does nothing while logged out. It refreshes last_login_system, which restarts the 5-day
	 * window.
	 */
	public void sync() {
		SharedPreferences preferences = MainApp.getContext().getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		if (enable) {
			editor.putLong("last_login_system", System.currentTimeMillis());
			editor.putBoolean("user_enable", true);
			editor.putInt("user_id", id);
			editor.putString("user_tel", tel);
			editor.putString("user_name", name);
			editor.putString("user_session", sessionId);
			editor.putString("user_email", email);
			editor.putString("user_avatar", avatar);
			editor.putString("user_sex", sex);
			editor.putString("user_area", areaNum);
			editor.putString("user_address", address);
			editor.putInt("manager_id", managerId);
			editor.putInt("user_unread_message_count", unReadMsgCount);
			editor.apply();
			CarDao.getInstance().insertData(garage, true);
			VipDao.getInstance().insertData(vipList, true);
		}
	}

	/**
	 * Returns false for a null or empty licence; otherwise it scans garage in order for an exact,
	 * case-sensitive match.
	 */
	public boolean carExist(String licence) {
		boolean result = false;
		if (licence != null && licence.length() != 0) {
			for (Car car : garage) {
				if (car.license.equals(licence)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Same search as carExist, but it returns the first matching Car, or null when none matches or
	 * the licence is null or empty.
	 */
	public Car getCar(String licence) {
		if (licence != null && licence.length() != 0) {
			for (Car car : garage) {
				if (car.license.equals(licence)) {
					return car;
				}
			}
		}
		return null;
	}

	/**
	 * An id of 0 counts as no car and returns null without scanning.
	 */
	public Car getCar(int id) {
		if (id != 0) {
			for (Car car : garage) {
				if (car.id == id) {
					return car;
				}
			}
		}
		return null;
	}

	/**
	 * Persists only the car list, and only while enabled; unlike sync() it leaves the preferences
	 * and the login timestamp unchanged.
	 */
	public void syncGarage() {
		if (enable) {
			CarDao.getInstance().insertData(garage, true);
		}
	}

	/**
	 * Logs the user out. It persists the flag, wipes the DAO tables, empties the in-memory lists
	 * and notifies listeners with USER_LOGOUT. Calling getInstance here may construct the instance,
	 * which then loads with enable already false.
	 */
	public static void destroy() {
		enable = false;
		SharedPreferences preferences = MainApp.getContext().getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("user_enable", enable);
		editor.putLong("last_login_system", System.currentTimeMillis());
		editor.apply();
		CarDao.getInstance().delete();
		VipDao.getInstance().delete();
		getInstance().garage.clear();
		getInstance().vipList.clear();
		getInstance().dispatch(new UserChangeEvent(UserChangeEvent.USER_LOGOUT, null));
	}
}
