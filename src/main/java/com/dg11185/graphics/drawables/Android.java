/*
 * Exposes the device SDK level and checks it against Lollipop (21) and KitKat (19).
 */
package com.dg11185.graphics.drawables;

import android.os.Build;

public class Android {
    public static int VERSION = Build.VERSION.SDK_INT;

    public static boolean isLollipop() {
        return VERSION >= 21;
    }
    public static boolean isKitkat() {
        return VERSION >= 19;
    }
}
