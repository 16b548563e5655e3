/*
 * Holds shared static state for the expense-record screens, plus lookup tables that map an expense
 * type id from 1 to 11 to drawable resources and colors. The tables start empty and are filled
 * only when a RecordData object is constructed, so code that reads them needs at least one
 * construction first. Constructing again puts the same keys and leaves the tables unchanged.
 * clear() resets the per-car report state and leaves the tables and several other fields as they
 * are.
 */
package com.dg11185.car.data;

import android.util.SparseIntArray;

import com.baidu.mapapi.search.core.PoiInfo;
import com.dg11185.car.R;
import com.dg11185.car.net.bean.RecordGroup;
import com.dg11185.car.record.bean.FootprintBean;
import com.dg11185.car.record.bean.MemoBean;
import com.dg11185.car.record.bean.ReportBean;
import com.dg11185.car.record.bean.ReportMonthBean;
import com.dg11185.car.record.bean.TypeBean;

import java.util.ArrayList;
import java.util.List;

public class RecordData {

	public static List<RecordGroup> recordGroup = null;
	public static List<ReportBean> reportList = null;
	public static double annualTotalMoney = 0;
	public static double totalMoney = 0;
	public static List<ReportMonthBean> reportMonthList = null;
	public static MemoBean memoBean = null;
	public static int max;
	public static String carNumber = null;
	public static int year = 0;
	public static int month = 0;
	public static List<TypeBean> typeBeanList;
	public static boolean isUpdate = false;
	/**
	 * Four icon tables share the same type ids: typeMap holds the "2" icon set, typeMap2 the plain
	 * set, typeMap3 the footprint set and typeMap4 the annual set. A key outside 1 to 11 makes
	 * SparseIntArray.get return 0, which is no valid resource id.
	 */
	public static SparseIntArray typeMap = new SparseIntArray();
	public static SparseIntArray typeMap2 = new SparseIntArray();
	public static SparseIntArray typeMap3 = new SparseIntArray();
	public static SparseIntArray typeMap4 = new SparseIntArray();
	public static List<PoiInfo> poiInfoList = new ArrayList<>();
	public static PoiInfo adress = null;
	/**
	 * Color per type id, stored as 0xAARRGGBB with full alpha and filled by the constructor along
	 * with the icon tables.
	 */
	public static SparseIntArray colorMap = new SparseIntArray();
	/**
	 * Eleven slots, indexed 0 to 10; nothing in this class fills them.
	 */
	public static String[] nameMap = new String[11];
	public static FootprintBean footprintBean = null;

	/**
	 * Resets report totals, lists, memo, car number, year and month to their initial values.
	 * annualTotalMoney, typeBeanList, isUpdate, poiInfoList, adress, footprintBean and every
	 * lookup table keep their current contents.
	 */
	public static void clear() {
		recordGroup = null;
		reportList = null;
		totalMoney = 0;
		reportMonthList = null;
		max = 0;
		memoBean = null;
		carNumber = null;
		year = 0;
		month = 0;
	}

	/**
	 * Fills the static tables as a side effect; the new instance itself carries no state.
	 */
	public RecordData() {
		typeMap.put(1, R.drawable.icon_carwashing2);
		typeMap.put(2, R.drawable.icon_parking2);
		typeMap.put(3, R.drawable.icon_travelling2);
		typeMap.put(4, R.drawable.icon_refuelling2);
		typeMap.put(5, R.drawable.icon_maintenance2);
		typeMap.put(6, R.drawable.icon_repair2);
		typeMap.put(7, R.drawable.icon_penalty2);
		typeMap.put(8, R.drawable.icon_insurance2);
		typeMap.put(9, R.drawable.icon_inspection2);
		typeMap.put(10, R.drawable.icon_decoration2);
		typeMap.put(11, R.drawable.icon_others2);
		typeMap2.put(1, R.drawable.icon_carwashing);
		typeMap2.put(2, R.drawable.icon_parking);
		typeMap2.put(3, R.drawable.icon_travelling);
		typeMap2.put(4, R.drawable.icon_refuelling);
		typeMap2.put(5, R.drawable.icon_maintenance);
		typeMap2.put(6, R.drawable.icon_repair);
		typeMap2.put(7, R.drawable.icon_penalty);
		typeMap2.put(8, R.drawable.icon_insurance);
		typeMap2.put(9, R.drawable.icon_inspection);
		typeMap2.put(10, R.drawable.icon_decoration);
		typeMap2.put(11, R.drawable.icon_others);
		typeMap3.put(1, R.drawable.icon_footprint_wash);
		typeMap3.put(2, R.drawable.icon_footprint_park);
		typeMap3.put(3, R.drawable.icon_footprint_travel);
		typeMap3.put(4, R.drawable.icon_footprint_refuel);
		typeMap3.put(5, R.drawable.icon_footprint_maintenance);
		typeMap3.put(6, R.drawable.icon_footprint_repair);
		typeMap3.put(7, R.drawable.icon_footprint_penalty);
		typeMap3.put(8, R.drawable.icon_footprint_insurance);
		typeMap3.put(9, R.drawable.icon_footprint_inspection);
		typeMap3.put(10, R.drawable.icon_footprint_decoration);
		typeMap3.put(11, R.drawable.icon_footprint_others);
		typeMap4.put(1, R.drawable.annual_wash);
		typeMap4.put(2, R.drawable.annual_parking);
		typeMap4.put(3, R.drawable.annual_travel);
		typeMap4.put(4, R.drawable.annual_gas);
		typeMap4.put(5, R.drawable.annual_maintenance);
		typeMap4.put(6, R.drawable.annual_repair);
		typeMap4.put(7, R.drawable.annual_penalty);
		typeMap4.put(8, R.drawable.annual_insurance);
		typeMap4.put(9, R.drawable.annual_inspection);
		typeMap4.put(10, R.drawable.annual_decoration);
		typeMap4.put(11, R.drawable.annual_other);
		colorMap.put(1, 0xFF35b8ff);
		colorMap.put(2, 0xFFa7e208);
		colorMap.put(3, 0xFF3692F1);
		colorMap.put(4, 0xFFFF8A00);
		// Key 6 is put before 5 here; SparseIntArray keeps its keys sorted, so insertion order has
		// no effect on lookups.
		colorMap.put(6, 0xFF18D1CC);
		colorMap.put(5, 0xFF53D03F);
		colorMap.put(7, 0xFFE74F5C);
		colorMap.put(8, 0xFFAA71DE);
		colorMap.put(9, 0xFFFFC202);
		colorMap.put(10, 0xFFDB6FDA);
		colorMap.put(11, 0xFF2CB3CA);
	}

	public static final int[] colorValue = null;
	public static final int[] colorLength = null;
}
