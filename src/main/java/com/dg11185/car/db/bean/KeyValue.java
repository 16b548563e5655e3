/*
 * Key-value pair whose text form turns br tags into newlines.
 */
package com.dg11185.car.db.bean;

/**
 * 简单键值对
 * */
public class KeyValue {

	public String key;

	public String value;

	@Override
	public String toString() {
		return key + "：" + value.replaceAll("<br\\s{0,1}/?>","\n");
	}

}
