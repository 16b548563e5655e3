/*
 * Keeps a local copy of a list of insured users in the SQLite table tb_ins_user, wiping the table
 * on each save and reading it back in id order. One shared instance holds the helper from
 * Database.getInstance(). Each public method opens its own handle into the db field, uses it, and
 * closes it before returning. insertOrUpdateValue writes through the handle insertData has just
 * opened, so it only works when called from there. getData turns each cursor row into an InsUser
 * through buildData.
 */
package com.dg11185.car.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dg11185.car.db.Database;
import com.dg11185.car.db.bean.InsUser;
import com.dg11185.car.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class InsUserDao {

    private final static String TABLE_NAME = "tb_ins_user";
    private static InsUserDao instance = null;

    private Database db_helper;
    /**
     * Reassigned by every public method before use; insertOrUpdateValue has no handle of its own
     * and relies on this one.
     */
    private SQLiteDatabase db;

    private InsUserDao() {
        db_helper = Database.getInstance();
    }

    public static InsUserDao getInstance() {
        // Created on the first call; later calls return the same object, so all callers share the
        // db field.
        if (instance == null) {
            instance = new InsUserDao();
        }
        return instance;
    }

    //清空已有数据后插入新数据
    public void insertData(List<InsUser> dataList) {
        db = db_helper.getWritableDatabase();

        // A null where clause deletes every row, so afterwards the table holds only the rows from
        // dataList; an empty list leaves it empty.
        db.delete(TABLE_NAME, null, null);

        for (InsUser item : dataList) {
            insertOrUpdateValue(item);
        }
        db.close();
    }

    //主键冲突时替换已存在的数据
    private void insertOrUpdateValue(InsUser item) {
        Tools.showLog(item.toString());
        ContentValues cv = new ContentValues();
        cv.put("id", item.id);
        cv.put("name", item.name);
        cv.put("tel", item.tel);
        cv.put("cardType", item.cardType);
        cv.put("cardCode", item.cardCode);
        cv.put("sex", item.sex);
        cv.put("age", item.age);
        cv.put("email", item.email);
        cv.put("province", item.province);
        cv.put("city", item.city);
        cv.put("county", item.county);
        cv.put("post", item.post);
        cv.put("address", item.address);
        // With CONFLICT_REPLACE, a row that breaks a uniqueness constraint replaces the existing
        // row instead of failing; if id is that key, two items with the same id leave only the
        // later one.
        db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    //查询所有数据
    public List<InsUser> getData() {
        db = db_helper.getReadableDatabase();
        // No selection arguments, so every row is returned, sorted by ascending id.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "id ASC");
        List<InsUser> dataList = new ArrayList<>();
        while (cursor.moveToNext()) {
            dataList.add(buildData(cursor));
        }
        cursor.close();
        db.close();
        return dataList;
    }

    //创建新实例
    private InsUser buildData(Cursor cursor) {
        InsUser bean = new InsUser();

        // Columns are found by name, so their order in the table does not matter, only their
        // names.
        bean.id = cursor.getInt(cursor.getColumnIndex("id"));
        bean.name = cursor.getString(cursor.getColumnIndex("name"));
        bean.cardType = cursor.getString(cursor.getColumnIndex("cardType"));
        bean.cardCode = cursor.getString(cursor.getColumnIndex("cardCode"));
        bean.sex = cursor.getString(cursor.getColumnIndex("sex"));
        bean.age = cursor.getInt(cursor.getColumnIndex("age"));
        bean.tel = cursor.getString(cursor.getColumnIndex("tel"));
        bean.email = cursor.getString(cursor.getColumnIndex("email"));
        bean.province = cursor.getString(cursor.getColumnIndex("province"));
        bean.city = cursor.getString(cursor.getColumnIndex("city"));
        bean.county = cursor.getString(cursor.getColumnIndex("county"));
        bean.post = cursor.getString(cursor.getColumnIndex("post"));
        bean.address = cursor.getString(cursor.getColumnIndex("address"));

        return bean;
    }
}
