/*
 * Keeps the selected voice tone. A lazily created singleton loads the chosen index into
 * tonePosition from private preferences, getToneParam maps that index to a parameter from a fixed
 * list, and syncData writes the index back. Callers change tonePosition directly and then call
 * syncData to persist it.
 */
package com.dg11185.car.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.dg11185.car.MainApp;

import java.util.ArrayList;
import java.util.List;

public class SettingData {

	public static final String PRE_NAME = "preferences_setting";
	public static final String PRE_KEY_TONE = "tone_position";
	public static final String PRE_KEY_INSURANCE = "first_use_insurance";

	private static List<Tone> toneList = new ArrayList<>();

	private static SettingData instance = null;

	public static SettingData getInstance() {
		if (instance == null) {
			instance = new SettingData();
		}
		return instance;
	}

	// 语调位置标记
	public int tonePosition;

	private SettingData() {
		// 初始化设置
		SharedPreferences preferences = MainApp.getContext().getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		// Defaults to 0, the first entry of toneList, when nothing has been saved yet.
		tonePosition = preferences.getInt(PRE_KEY_TONE, 0);
	}

	/**
	 * 获取设置里面的音色的param
	 */
	public static String getToneParam() {
		// tonePosition must stay within 0 to 14, the indices of the fifteen tones, or List.get
		// throws IndexOutOfBoundsException.
		return toneList.get(getInstance().tonePosition).param;
	}

	// 同步数据
	public void syncData() {
		SharedPreferences preferences = MainApp.getContext().getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(PRE_KEY_TONE, tonePosition);
		// apply() updates the in-memory preferences at once and writes them to disk in the
		// background.
		editor.apply();
	}

	static {
		// Saved positions are indices into this list, so reordering or removing entries changes
		// which tone a stored position selects.
		toneList.add(new Tone("小燕", "xiaoyan"));
		toneList.add(new Tone("小宇", "xiaoyu"));
		toneList.add(new Tone("小研", "vixy"));
		toneList.add(new Tone("小琪", "vixq"));
		toneList.add(new Tone("小峰", "vixf"));
		toneList.add(new Tone("小梅", "vixm"));
		toneList.add(new Tone("小莉", "vixl"));
		toneList.add(new Tone("小蓉", "vixr"));
		toneList.add(new Tone("小芸", "vixyun"));
		toneList.add(new Tone("小坤", "vixk"));
		toneList.add(new Tone("小强", "vixqa"));
		toneList.add(new Tone("小莹", "vixying"));
		toneList.add(new Tone("小新", "vixx"));
		toneList.add(new Tone("楠楠", "vinn"));
		toneList.add(new Tone("老孙", "vils"));
	}

	static class Tone {
		public Tone(String name, String param) {
			this.name = name;
			this.param = param;
		}

		/** 名字 */
		public String name;
		/** 语调的基调 */
		public String param;
	}
}
