/*
 * Search history kept in tb_search and read newest first. insertOrUpdate writes the keyword with
 * the current time under CONFLICT_REPLACE. When the table's key makes the keyword clash with an
 * earlier row, that row is replaced, so the keyword moves to the front of getKeywords. delete
 * clears the whole table.
 */
package com.dg11185.car.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dg11185.car.db.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史，表 tb_search；每次调用自行打开、关闭数据库。
 */
public class SearchDao {

    private final static String TABLE_NAME = "tb_search";
    private static SearchDao instance = null;

    private Database db_helper;
    private SQLiteDatabase db;

    private SearchDao() {
        db_helper = Database.getInstance();
    }

    public static SearchDao getInstance() {
        if (instance == null) {
            instance = new SearchDao();
        }
        return instance;
    }

    //搜索记录，最近的在前
    public List<String> getKeywords() {
        db = db_helper.getReadableDatabase();
        // Only the keyword column is fetched, which is why each row is read with getString(0).
        Cursor cursor = db.query(TABLE_NAME, new String[]{"keyword"}, null, null, null, null, "time DESC");
        List<String> dataList = new ArrayList<>();
        while (cursor.moveToNext()) {
            dataList.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return dataList;
    }

    //关键词已存在时只更新搜索时间
    public void insertOrUpdate(String keyword) {
        db = db_helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("keyword", keyword);
        // Epoch milliseconds; getKeywords sorts on this value, descending.
        cv.put("time", System.currentTimeMillis());
        db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    //删除所有记录
    public void delete() {
        db = db_helper.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
        db.close();
    }
}
