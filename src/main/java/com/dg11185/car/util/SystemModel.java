/*
 * Lazily created single instance that reports whether external storage is mounted.
 */
package com.dg11185.car.util;

import android.os.Environment;

/**
 * 设备状态
 */
public class SystemModel {

    private static SystemModel instance;

    public static SystemModel getInstance() {
        if (instance == null) {
            instance = new SystemModel();
        }
        return instance;
    }

    /** 外部存储是否可用（拍照前检查） */
    public boolean isSdcardExist() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only reports false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
