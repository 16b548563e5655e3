/*
 * Local SQLite store for ads, search history, insured-user details, cars, vip entries and industry
 * categories, opened through one lazily built instance that uses the application context. On first
 * open, onCreate runs six CREATE TABLE statements. When the stored version is below DB_VERSION,
 * SQLiteOpenHelper runs onUpgrade, which drops all six tables and recreates them, so a version
 * change wipes every row instead of migrating it. Table names live in constants shared by the
 * create and drop steps.
 */
package com.dg11185.car.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dg11185.car.MainApp;

public class Database extends SQLiteOpenHelper {

    private static Database instance;
    /**
     * Raising this number makes existing installs run onUpgrade, which deletes every row in all
     * six tables.
     */
    private final static int DB_VERSION = 6;

    private Database() {
        super(MainApp.getContext(), "car.db", null, DB_VERSION);
    }

    /**
     * Creates the helper on the first call and then reuses it; no connection is open until
     * getReadableDatabase or getWritableDatabase is called.
     */
    public static Database getInstance() {
        if(instance == null) {
            instance = new Database();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Order does not matter because no table references another, and IF NOT EXISTS turns each
        // statement into a no-op when its table already exists.
        createTableAd(db);
        createTableSearch(db);
        createTableInsUser(db);
        createTableCar(db);
        createTableVip(db);
        createTableIndustry(db);
    }

    private final static String tb_search = "tb_search";

    private void createTableSearch(SQLiteDatabase db) {
        // keyword is the primary key, so there is one row per search term and inserting a repeated
        // keyword conflicts unless the row is replaced; time is required.
        String sqlString = "CREATE TABLE IF NOT EXISTS " + tb_search + "(" +
                " keyword Text PRIMARY KEY, " +
                " time\t INTEGER NOT NULL" +
                ")";
        db.execSQL(sqlString);
    }

    private final static String tb_ad = "tb_ad";

    private void createTableAd(SQLiteDatabase db) {
        // Every column except id is NOT NULL, so an insert must supply all six values.
        String sqlString = "CREATE TABLE IF NOT EXISTS " + tb_ad + "(" +
                " id INTEGER PRIMARY KEY, " +
                " name\t TEXT NOT NULL, " +
                " describe\t TEXT NOT NULL, " +
                " area\t TEXT NOT NULL, " +
                " url\t TEXT NOT NULL, " +
                " keyword TEXT NOT NULL, " +
                " action\t INTEGER NOT NULL" +
                ")";
        db.execSQL(sqlString);
    }

    private final static String tb_ins_user = "tb_ins_user";

    private void createTableInsUser(SQLiteDatabase db) {
        // Only id carries a constraint, so every other column accepts null; the tab characters
        // inside the SQL are ordinary whitespace to SQLite.
        String sqlString = "CREATE TABLE IF NOT EXISTS " + tb_ins_user + "(" +
                " id INTEGER PRIMARY KEY, " +
                " name       TEXT, " +
                " cardType\tTEXT, " +
                " cardCode\tTEXT, " +
                " sex\t    TEXT, " +
                " age        INTEGER, " +
                " tel        TEXT, " +
                " email      TEXT, " +
                " province   TEXT, " +
                " city       TEXT, " +
                " county     TEXT, " +
                " post       TEXT, " +
                " address\tTEXT" +
                ")";

        db.execSQL(sqlString);
    }

    private final static String tb_car = "tb_car";

    private void createTableCar(SQLiteDatabase db) {
        // Column names follow Car's fields: the series is stored flattened into the brand and
        // series columns, and license is the only required value besides id.
        String sqlString = "CREATE TABLE IF NOT EXISTS " + tb_car + "(" +
                " id INTEGER PRIMARY KEY, " +
                " license\t    TEXT NOT NULL, " +
                " frameCode\t    TEXT, " +
                " engineCode\t    TEXT, " +
                " areaNum\t    TEXT, " +
                " areaName       TEXT, " +
                " brandId        INTEGER, " +
                " brandName      TEXT, " +
                " seriesId       TEXT, " +
                " seriesName     TEXT, " +
                " seriesLogo     TEXT, " +
                " seriesDisplay  TEXT, " +
                " insExpiry      TEXT, " +
                " vrTotalCount   INTEGER, " +
                " vrNewCount     INTEGER, " +
                " vrPendingCount INTEGER" +
                ")";

        db.execSQL(sqlString);
    }

    private final static String tb_vip = "tb_vip";

    private void createTableVip(SQLiteDatabase db) {
        // logo is the only required column, and validTime is kept as TEXT.
        String sqlString = "CREATE TABLE IF NOT EXISTS " + tb_vip + "(" +
                " id          INTEGER PRIMARY KEY, " +
                " name        TEXT, " +
                " logo        TEXT NOT NULL, " +
                " areaNum     TEXT, " +
                " validTime   TEXT" +
                ")";
        db.execSQL(sqlString);
    }

    private final static String tb_industry = "tb_industry";

    private void createTableIndustry(SQLiteDatabase db) {
        // A row inserted without pid or weight gets 0 for both, the same value as
        // Industry.ROOT_ID.
        String sqlString = "CREATE TABLE IF NOT EXISTS " + tb_industry + "(" +
                " id     INTEGER PRIMARY KEY, " +
                " name   TEXT NOT NULL, " +
                " url    TEXT, " +
                " pid    INTEGER default 0, " +
                " weight\tINTEGER default 0" +
                ")";
        db.execSQL(sqlString);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + tb_ad);
        db.execSQL("DROP TABLE IF EXISTS " + tb_search);
        db.execSQL("DROP TABLE IF EXISTS " + tb_ins_user);
        db.execSQL("DROP TABLE IF EXISTS " + tb_car);
        db.execSQL("DROP TABLE IF EXISTS " + tb_vip);
        db.execSQL("DROP TABLE IF EXISTS " + tb_industry);
        // Recreates empty tables with the current schema.
        onCreate(db);
    }
}
