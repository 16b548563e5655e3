/*
 * Stores and reads a list of Vip records in the SQLite table tb_vip through one lazily created
 * shared instance. insertData can clear the table first, then writes each record with
 * replace-on-conflict, so without a reset it merges new rows into the existing ones. getData
 * returns every row in ascending id order, and delete empties the table. Each public method opens
 * a handle into the shared db field and closes it before returning. insertValue depends on the
 * handle that insertData has just opened.
 */
package com.dg11185.car.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dg11185.car.db.Database;
import com.dg11185.car.db.bean.Vip;

import java.util.ArrayList;
import java.util.List;

public class VipDao {

    private final static String TABLE_NAME = "tb_vip";
    private static VipDao instance = null;

    private Database db_helper;
    private SQLiteDatabase db;

    private VipDao() {
        db_helper = Database.getInstance();
    }

    public static VipDao getInstance() {
        if (instance == null) {
            instance = new VipDao();
        }
        return instance;
    }

    //插入数据 isReset = true 清除已有数据，db.delete()
    public void insertData(List<Vip> dataList, boolean isReset) {
        db = db_helper.getWritableDatabase();

        // With isReset false, existing rows stay; only rows that collide with an incoming one are
        // overwritten.
        if(isReset) {
            db.delete(TABLE_NAME, null, null);
        }

        for (Vip item : dataList) {
            insertValue(item);
        }
        db.close();
    }

    //主键冲突时替换已存在的数据
    private void insertValue(Vip item) {
        ContentValues cv = new ContentValues();
        cv.put("id", item.id);
        cv.put("name", item.name);
        cv.put("logo", item.logo);
        cv.put("areaNum", item.areaNum);
        cv.put("validTime", item.validTime);
        // A conflicting row is replaced rather than causing the insert to fail, so saving the same
        // record twice leaves one row.
        db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    //查询所有数据
    public List<Vip> getData() {
        db = db_helper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "id ASC");
        List<Vip> dataList = new ArrayList<>();
        while (cursor.moveToNext()) {
            dataList.add(buildData(cursor));
        }
        cursor.close();
        db.close();
        return dataList;
    }

    //创建新实例
    private Vip buildData(Cursor cursor) {
        Vip bean = new Vip();
        bean.id = cursor.getInt(cursor.getColumnIndex("id"));
        bean.name = cursor.getString(cursor.getColumnIndex("name"));
        bean.logo = cursor.getString(cursor.getColumnIndex("logo"));
        bean.areaNum = cursor.getString(cursor.getColumnIndex("areaNum"));
        bean.validTime = cursor.getString(cursor.getColumnIndex("validTime"));
        return bean;
    }

    //删除所有数据
    public void delete() {
        db = db_helper.getReadableDatabase();
        // A null where clause removes every row in the table.
        db.delete(TABLE_NAME, null, null);
        db.close();
    }
}
