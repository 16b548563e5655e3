/*
 * Static helpers shared by screens: toasts and debug logs through the application context, an
 * error view that offers a retry tap, and input checks by regular expression. It also covers
 * display formatting, dp conversion, keyboard hiding, temporary and asset files, a per-device id
 * and coordinate offsets. The patterns are compiled once into static fields, and each check method
 * returns false for null input rather than throwing.
 */
package com.dg11185.car.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.method.ReplacementTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dg11185.car.MainApp;
import com.dg11185.car.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 通用工具：提示、日志、网络错误视图、校验、格式化、尺寸、文件与坐标转换
 */
public class Tools {

    private static final String TAG = "car";

    /** 手机号码：1 开头的 11 位数字 */
    private static final Pattern TEL = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");
    /** 姓名：2 个以上的汉字（可含间隔号），或英文名 */
    private static final Pattern NAME = Pattern.compile("^([\\u4e00-\\u9fa5]{1,}[·•]?)+[\\u4e00-\\u9fa5]$|^[A-Za-z][A-Za-z .]{1,29}$");
    /** 车牌：省份简称 + 发牌机关字母 + 5 位（新能源 6 位）字母数字，末位可为挂/学/警/港/澳 */
    private static final Pattern LICENSE = Pattern.compile(
            "^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-HJ-NP-Z0-9]{4,5}[A-HJ-NP-Z0-9挂学警港澳]$");
    /** 保险公司图片验证码：4 位字母数字 */
    private static final Pattern INS_VERIFICATION = Pattern.compile("^[A-Za-z0-9]{4}$");

    /**
     * Retry callback for checkNetStatus, called after the error view has hidden itself.
     */
    public interface OnNetCheckListener {
        /** 点击错误视图重试 */
        void onNetError();
    }

    /** 输入框显示为大写（车牌、车架号、发动机号） */
    public static class AllCapTransformationMethod extends ReplacementTransformationMethod {

        /**
         * Only how the text is shown changes; the field still holds lower-case letters, so code
         * that reads it must upper-case before checks such as checkLicense.
         */
        private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
        private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

        @Override
        protected char[] getOriginal() {
            return LOWER;
        }

        @Override
        protected char[] getReplacement() {
            return UPPER;
        }
    }

    public static void showToast(String msg) {
        // The application context lets a toast be shown from any screen without holding an
        // activity.
        Toast.makeText(MainApp.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        Toast.makeText(MainApp.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLog(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * 请求失败时在空视图里显示原因（无网络时提示检查网络），点击后回调 listener 重试
     */
    public static void checkNetStatus(Context context, String errInfo, TextView emptyView, final OnNetCheckListener listener) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        String text;
        if (info == null || !info.isConnected()) {
            text = "网络不可用，请检查网络设置\n点击屏幕重试";
        } else {
            text = (errInfo == null || errInfo.length() == 0 ? "加载失败" : errInfo) + "\n点击屏幕重试";
        }
        setResultIcon(emptyView, R.drawable.ic_net_error, text);
        // setResultIcon clears the click listener, so the retry listener has to be set after it,
        // as here.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener removes itself and hides the view before calling back, so a second
                // tap can't start another retry.
                v.setOnClickListener(null);
                v.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onNetError();
                }
            }
        });
    }

    /** 空视图：上方图标 + 文字，并显示出来 */
    public static void setResultIcon(TextView view, int drawableRes, String text) {
        view.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        view.setText(text);
        view.setOnClickListener(null);
        view.setClickable(false);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * The second digit must be 3–9: "13800138000" matches and "12800138000" does not.
     */
    public static boolean checkTel(String tel) {
        return tel != null && TEL.matcher(tel).matches();
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * The name is trimmed first. "张三" matches because the group takes one character and the final
     * character follows it. A lone Chinese character, or a middle dot at the end, fails.
     */
    public static boolean checkName(String name) {
        return name != null && NAME.matcher(name.trim()).matches();
    }

    public static boolean checkLicense(String license) {
        return license != null && LICENSE.matcher(license).matches();
    }

    public static boolean checkInsVerification(String code) {
        return code != null && INS_VERIFICATION.matcher(code).matches();
    }

    /** 券码每 4 位一组，以空格分隔 */
    public static String getFormatCode(String code) {
        if (code == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < code.length(); i++) {
            // A space goes before every fourth character after the first: "123456789" becomes
            // "1234 5678 9".
            if (i > 0 && i % 4 == 0) {
                sb.append(' ');
            }
            sb.append(code.charAt(i));
        }
        return sb.toString();
    }

    /** 手机号中间 4 位隐藏：138****8000 */
    public static String getFormatTel(String tel) {
        // Null becomes "" and anything shorter than 11 characters is returned unmasked; longer
        // input keeps everything from the eighth character on.
        if (tel == null || tel.length() < 11) {
            return tel == null ? "" : tel;
        }
        return tel.substring(0, 3) + "****" + tel.substring(7);
    }

    /** 距离（米）：不足 1 公里显示米，否则显示一位小数的公里 */
    public static String getDistance(int distance) {
        // 999 gives "999m", 1500 gives "1.5km", and 1049 rounds to "1.0km".
        if (distance < 1000) {
            return distance + "m";
        }
        return String.format(Locale.CHINA, "%.1fkm", distance / 1000f);
    }

    /** 证件类型代码 → 名称（与 R.array.card_type / card_type_id 对应） */
    public static String getCardType(String code) {
        int position = getCardTypePosition(code);
        String[] names = MainApp.getContext().getResources().getStringArray(R.array.card_type);
        // The bound check covers a card_type array shorter than card_type_id; an unknown code maps
        // to position 0 and so to the first name.
        return position < names.length ? names[position] : "";
    }

    /** 证件类型代码在 R.array.card_type_id 中的位置，找不到时为 0（身份证） */
    public static int getCardTypePosition(String code) {
        String[] ids = MainApp.getContext().getResources().getStringArray(R.array.card_type_id);
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equals(code)) {
                return i;
            }
        }
        return 0;
    }

    public static float dp2px(Context context, int dp) {
        // Multiplies by the screen density: 16 dp at a density of 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void hideSoftKeyBoard(Context context, View view) {
        // Without a view, an Activity's decor view supplies the window token; with neither a view
        // nor an Activity, nothing happens.
        if (view == null && context instanceof Activity) {
            view = ((Activity) context).getWindow().getDecorView();
        }
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** 拍照/裁剪用的临时图片路径 */
    public static String getTempImgPath() {
        File dir = MainApp.getContext().getExternalCacheDir();
        // The external cache dir is null when external storage is unavailable, so the internal
        // cache is used instead.
        if (dir == null) {
            dir = MainApp.getContext().getCacheDir();
        }
        dir.mkdirs();
        // The millisecond timestamp makes names differ between calls made at least a millisecond
        // apart.
        return new File(dir, "temp_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            // A missing or unreadable asset yields null, as does a file BitmapFactory can't
            // decode.
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** 设备号：由 ANDROID_ID 生成的固定 UUID */
    public static String buildUUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "";
        }
        // nameUUIDFromBytes makes a version 3, MD5-based UUID, so the same ANDROID_ID and package
        // always give the same id. A null ANDROID_ID falls back to the package name alone.
        return UUID.nameUUIDFromBytes((androidId + context.getPackageName()).getBytes()).toString();
    }

    /** 百度坐标（BD-09）纬度 → 火星坐标（GCJ-02）纬度 */
    public static double TO_GLAT(double lat) {
        return lat - 0.006;
    }

    /** 百度坐标（BD-09）经度 → 火星坐标（GCJ-02）经度 */
    public static double TO_GLNG(double lng) {
        return lng - 0.0065;
    }
}
