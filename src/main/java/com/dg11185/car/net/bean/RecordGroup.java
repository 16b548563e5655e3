/*
 * Groups the bookkeeping records that share one record date, with that date and the day's total.
 */
package com.dg11185.car.net.bean;

import com.dg11185.car.record.bean.RecordBean;

import java.util.List;

/**
 * 同一记录日期的一组记账记录
 */
public class RecordGroup {

	public String name; // 记录日期
	public float money; // 当日合计
	public List<RecordBean> data;
}
