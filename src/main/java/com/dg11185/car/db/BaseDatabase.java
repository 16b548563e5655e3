/*
 * Opens a prebuilt database named car_base, at version 45, which SQLiteAssetHelper copies from the
 * app's assets; one shared instance is created lazily.
 */
package com.dg11185.car.db;

import com.dg11185.car.MainApp;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class BaseDatabase extends SQLiteAssetHelper {

    private static BaseDatabase instance;

    private BaseDatabase() {
        super(MainApp.getContext(), "car_base", null, 45);
    }

    public static BaseDatabase getInstance() {
        if(instance == null) {
            instance = new BaseDatabase();
        }
        return instance;
    }

}
