/*
 * Stores Car records in table tb_car, flattening each nested CarSeries into columns on insert and
 * rebuilding it on read. The single instance shares the Database helper, and each public method
 * opens a database, works and then closes it. The open handle is kept in the db field, which
 * insertValue uses, so insertValue is only called from inside insertData. Inserted rows replace
 * conflicting ones, and reads come back sorted by license.
 */
package com.dg11185.car.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dg11185.car.db.Database;
import com.dg11185.car.db.bean.Car;
import com.dg11185.car.db.bean.CarSeries;

import java.util.ArrayList;
import java.util.List;

/**
 * APP-Car: 汽车数据访问对象
 */
public class CarDao {

    private static final String TABLE_NAME = "tb_car";

    private static CarDao instance;

    /**
     * Created lazily on the first call; later calls return the same object.
     */
    public static CarDao getInstance() {
        if (instance == null) {
            instance = new CarDao();
        }
        return instance;
    }

    private Database db_helper;
    private SQLiteDatabase db;

    private CarDao() {
        db_helper = Database.getInstance();
    }


    /**
     * 插入数据
     * @param dataList 数据列表
     * @param isReset 是否重置数据表
     */
    public void insertData(List<Car> dataList, boolean isReset) {
        db = db_helper.getWritableDatabase();
        // With isReset every row is removed first, so the table ends up holding only dataList;
        // without it, the new rows merge into the existing ones.
        if(isReset) {
            db.delete(TABLE_NAME, null, null);
        }
        for(Car item : dataList) {
            insertValue(item);
        }
        // The handle is closed only after every item is written, because insertValue writes
        // through it.
        db.close();
    }

    private void insertValue(Car item) {
        ContentValues cv = new ContentValues();
        cv.put("id", item.id);
        cv.put("license", item.license);
        cv.put("frameCode", item.frameCode);
        cv.put("engineCode", item.engineCode);

        cv.put("areaNum", item.areaNum);
        cv.put("areaName", item.areaName);
        // item.series must be non-null here, because its fields are flattened into the brand and
        // series columns.
        cv.put("brandId", item.series.brandId);
        cv.put("brandName", item.series.brandName);
        cv.put("seriesName", item.series.name);
        cv.put("seriesId", item.series.id);

        cv.put("seriesLogo", item.series.logo);
        cv.put("seriesDisplay", item.series.displayUrl);
        cv.put("insExpiry", item.insExpiry);

        cv.put("vrTotalCount", item.vrTotalCount);
        cv.put("vrNewCount", item.vrNewCount);
        cv.put("vrPendingCount", item.vrPendingCount);

        // CONFLICT_REPLACE deletes any row that breaks a unique constraint and inserts this one,
        // so inserting the same car again overwrites it instead of failing.
        db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<Car> getData() {
        db = db_helper.getReadableDatabase();
        // A null column list selects every column; rows are sorted by license ascending.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "license ASC");

        List<Car> dataList = new ArrayList<>();
        while (cursor.moveToNext()) {
            dataList.add(buildData(cursor));
        }
        cursor.close();
        db.close();

        return dataList;
    }

    private Car buildData(Cursor cursor) {
        Car bean = new Car();
        // Each value is looked up by column name, so these names must match those written in
        // insertValue.
        bean.id = cursor.getInt(cursor.getColumnIndex("id"));
        bean.license = cursor.getString(cursor.getColumnIndex("license"));
        bean.frameCode = cursor.getString(cursor.getColumnIndex("frameCode"));
        bean.engineCode = cursor.getString(cursor.getColumnIndex("engineCode"));

        bean.areaNum = cursor.getString(cursor.getColumnIndex("areaNum"));
        bean.areaName = cursor.getString(cursor.getColumnIndex("areaName"));

        // A new CarSeries is built for every row, so cars read back never share a series object.
        bean.series = new CarSeries();
        bean.series.brandId = cursor.getInt(cursor.getColumnIndex("brandId"));
        bean.series.brandName = cursor.getString(cursor.getColumnIndex("brandName"));
        bean.series.id = cursor.getInt(cursor.getColumnIndex("seriesId"));
        bean.series.name = cursor.getString(cursor.getColumnIndex("seriesName"));
        bean.series.logo = cursor.getString(cursor.getColumnIndex("seriesLogo"));
        bean.series.displayUrl = cursor.getString(cursor.getColumnIndex("seriesDisplay"));

        bean.insExpiry = cursor.getString(cursor.getColumnIndex("insExpiry"));

        bean.vrTotalCount = cursor.getInt(cursor.getColumnIndex("vrTotalCount"));
        bean.vrNewCount = cursor.getInt(cursor.getColumnIndex("vrNewCount"));
        bean.vrPendingCount = cursor.getInt(cursor.getColumnIndex("vrPendingCount"));
        return bean;
    }

    /**
     * 删除数据
     */
    public void delete() {
        // Removes every row in tb_car.
        db = db_helper.getReadableDatabase();
        db.delete(TABLE_NAME, null, null);
        db.close();
    }
}
