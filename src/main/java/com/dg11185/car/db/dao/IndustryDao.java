/*
 * Singleton over tb_industry in the Database helper, holding the industry tree the server sends.
 * updateDataVersion upserts rows, optionally after clearing the table. getChildren reads one level
 * sorted by weight. Each method opens the database, does its work and closes it again, and the db
 * field only holds the connection for the current call.
 */
package com.dg11185.car.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dg11185.car.db.Database;
import com.dg11185.car.db.bean.Industry;

import java.util.ArrayList;
import java.util.List;

/**
 * 行业分类缓存，表 tb_industry；每次调用自行打开、关闭数据库。
 */
public class IndustryDao {

    private final static String TABLE_NAME = "tb_industry";
    private static IndustryDao instance = null;

    private Database db_helper;
    private SQLiteDatabase db;

    private IndustryDao() {
        db_helper = Database.getInstance();
    }

    public static IndustryDao getInstance() {
        if (instance == null) {
            instance = new IndustryDao();
        }
        return instance;
    }

    //保存服务器下发的行业列表 isReset = true 先清除已有数据
    public void updateDataVersion(List<Industry> dataList, boolean isReset) {
        db = db_helper.getWritableDatabase();
        if (isReset) {
            // Without a reset, rows missing from the new list stay, and rows whose key matches an
            // incoming item are replaced.
            db.delete(TABLE_NAME, null, null);
        }
        for (Industry item : dataList) {
            ContentValues cv = new ContentValues();
            cv.put("id", item.id);
            cv.put("name", item.name);
            cv.put("url", item.url);
            cv.put("pid", item.pid);
            cv.put("weight", item.weight);
            // Re-sending an existing item overwrites its row instead of failing on the key.
            db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        }
        db.close();
    }

    /**
     * 按权重排序的下级行业；顶级列表有数据时，首项为“全部分类”
     */
    public List<Industry> getChildren(int pid) {
        db = db_helper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, "pid = ?", new String[]{String.valueOf(pid)},
                null, null, "weight ASC");
        List<Industry> dataList = new ArrayList<>();
        while (cursor.moveToNext()) {
            Industry bean = new Industry();
            bean.id = cursor.getInt(cursor.getColumnIndex("id"));
            bean.name = cursor.getString(cursor.getColumnIndex("name"));
            bean.url = cursor.getString(cursor.getColumnIndex("url"));
            bean.pid = cursor.getInt(cursor.getColumnIndex("pid"));
            bean.weight = cursor.getInt(cursor.getColumnIndex("weight"));
            dataList.add(bean);
        }
        cursor.close();
        db.close();
        // The "all categories" entry is built from ROOT_ID and put first only at the root level
        // and only when that level has rows. An empty root list stays empty, and deeper levels
        // never get the entry.
        if (pid == Industry.ROOT_ID && dataList.size() > 0) {
            dataList.add(0, new Industry(Industry.ROOT_ID));
        }
        return dataList;
    }
}
