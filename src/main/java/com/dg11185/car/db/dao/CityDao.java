/*
 * Singleton access to tb_city and tb_current_area through the shared BaseDatabase helper. Lookups
 * by area code or id go through queryOne, which returns the first matching row or null; child
 * lists are sorted by area code. updateDataVersion swaps one type's rows inside a transaction.
 * buildValues and buildData map City fields to columns of the same names in both directions.
 * Connections taken from the helper are not closed here.
 */
package com.dg11185.car.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dg11185.car.db.BaseDatabase;
import com.dg11185.car.db.bean.City;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市数据，读取随安装包发布的 car_base 库中的 tb_city。
 * type 0 为普通城市列表，type 1 为支持投保的城市列表；未指定 type 时按 0 查询。
 */
public class CityDao {

    private final static String TABLE_NAME = "tb_city";
    private final static String TABLE_CURRENT_AREA = "tb_current_area";
    private static CityDao instance = null;

    private BaseDatabase db_helper;

    private CityDao() {
        db_helper = BaseDatabase.getInstance();
    }

    public static CityDao getInstance() {
        if (instance == null) {
            instance = new CityDao();
        }
        return instance;
    }

    //按区域编码查询，无此地区返回 null
    public City getCity(String area) {
        // Without a type, lookups use the ordinary list, type 0.
        return getCity(area, 0);
    }

    public City getCity(String area, int type) {
        return queryOne(TABLE_NAME, "area = ? AND type = ?", new String[]{area, String.valueOf(type)});
    }

    //按 id 查询，无此地区返回 null
    public City getCity(int id) {
        return getCity(id, 0);
    }

    public City getCity(int id, int type) {
        return queryOne(TABLE_NAME, "id = ? AND type = ?", new String[]{String.valueOf(id), String.valueOf(type)});
    }

    //下级地区，按区域编码排序；没有时返回空列表
    public List<City> getChildCity(int pid) {
        return getChildCity(pid, 0);
    }

    public List<City> getChildCity(int pid, int type) {
        SQLiteDatabase db = db_helper.getReadableDatabase();
        // Area codes have a fixed length for each level (5, 10 or 15 characters), so sorting them
        // as strings among siblings gives the same order as sorting them as numbers.
        Cursor cursor = db.query(TABLE_NAME, null, "pid = ? AND type = ?",
                new String[]{String.valueOf(pid), String.valueOf(type)}, null, null, "area ASC");
        List<City> dataList = new ArrayList<>();
        while (cursor.moveToNext()) {
            dataList.add(buildData(cursor));
        }
        cursor.close();
        return dataList;
    }

    //保存定位或选择的当前地区
    public void updateCurrentArea(City city) {
        SQLiteDatabase db = db_helper.getWritableDatabase();
        // Deleting before inserting keeps at most one row, so getCurrentArea's first row is the
        // area saved last.
        db.delete(TABLE_CURRENT_AREA, null, null);
        db.insert(TABLE_CURRENT_AREA, null, buildValues(city));
    }

    //当前地区，未保存过时返回 null
    public City getCurrentArea() {
        return queryOne(TABLE_CURRENT_AREA, null, null);
    }

    //以服务器下发的新列表替换 type 类型的全部城市数据
    public void updateDataVersion(List<City> dataList, int type) {
        SQLiteDatabase db = db_helper.getWritableDatabase();
        // The delete and every insert commit together. If anything in the block throws,
        // endTransaction runs without setTransactionSuccessful, so the changes roll back and the
        // old list stays.
        db.beginTransaction();
        try {
            db.delete(TABLE_NAME, "type = ?", new String[]{String.valueOf(type)});
            for (City item : dataList) {
                ContentValues cv = buildValues(item);
                // The type column is set to the list being replaced, whatever the item's own type
                // says, so each row lands in the set that was just deleted.
                cv.put("type", type);
                // On a key conflict the later row replaces the earlier one instead of aborting the
                // insert.
                db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private City queryOne(String table, String selection, String[] args) {
        SQLiteDatabase db = db_helper.getReadableDatabase();
        // The limit "1" returns at most one row. With no orderBy, which of several matches comes
        // first is not fixed.
        Cursor cursor = db.query(table, null, selection, args, null, null, null, "1");
        City city = null;
        if (cursor.moveToFirst()) {
            city = buildData(cursor);
        }
        cursor.close();
        return city;
    }

    private ContentValues buildValues(City item) {
        ContentValues cv = new ContentValues();
        cv.put("id", item.id);
        cv.put("name", item.name);
        cv.put("code", item.code);
        cv.put("area", item.area);
        cv.put("lat", item.lat);
        cv.put("lng", item.lng);
        cv.put("pid", item.pid);
        cv.put("license", item.license);
        cv.put("enable", item.enable ? 1 : 0);
        cv.put("type", item.type);
        cv.put("unityId", item.unityId);
        return cv;
    }

    //创建新实例
    private City buildData(Cursor cursor) {
        City bean = new City();
        // Columns are looked up by name, so their order does not matter, but the table must have
        // all eleven; a missing column gives index -1 and the read fails.
        bean.id = cursor.getInt(cursor.getColumnIndex("id"));
        bean.name = cursor.getString(cursor.getColumnIndex("name"));
        bean.code = cursor.getString(cursor.getColumnIndex("code"));
        bean.area = cursor.getString(cursor.getColumnIndex("area"));
        bean.lat = cursor.getDouble(cursor.getColumnIndex("lat"));
        bean.lng = cursor.getDouble(cursor.getColumnIndex("lng"));
        bean.pid = cursor.getInt(cursor.getColumnIndex("pid"));
        bean.license = cursor.getString(cursor.getColumnIndex("license"));
        bean.enable = cursor.getInt(cursor.getColumnIndex("enable")) == 1;
        bean.type = cursor.getInt(cursor.getColumnIndex("type"));
        bean.unityId = cursor.getInt(cursor.getColumnIndex("unityId"));
        return bean;
    }
}
