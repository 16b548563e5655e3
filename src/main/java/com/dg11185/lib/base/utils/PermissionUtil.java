/*
 * Checks runtime permissions and reports the outcome through PermissionListener. It collects the
 * permissions not yet granted. If there are none and a listener is given, it calls onAllowed at
 * once. Otherwise it requests them, first showing an explanation dialog when the system says a
 * rationale should be shown. Before each request, an activity that implements
 * ActivityPermissionListener receives the listener, and the static onRequestPermissionsResult
 * later maps the grant results to onAllowed or onRejected. Two more helpers show a dialog and open
 * this app's system settings page.
 */
package com.dg11185.lib.base.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.dg11185.lib.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * RequestPermission加强版,调用checkPermission实现权限检查
 * Activity需实现ActivityPermissionListener
 */

public class PermissionUtil {
    /**
     * Prefix for the "package:<name>" URI used by the settings screen.
     */
    private static final String PACKAGE_URL_SCHEME = "package:";

    /**
     * Request code passed to requestPermissions. onRequestPermissionsResult ignores any other
     * code.
     */
    public static final int ON_PERMISSION_RESULT = 1;

    public static void checkPermission(final Activity activity, final String[] allPermissions, final
    PermissionListener listener) {
        // Only permissions not yet granted are requested.
        final List<String> authorizePermissions = new ArrayList<>();
        for (String permission : allPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                Log.e("status0", "start");
                authorizePermissions.add(permission);
            }
        }
        Log.e("status size", "" + authorizePermissions.size());
        // When nothing is missing, no dialog or request appears and onAllowed runs synchronously.
        if (authorizePermissions.size() == 0 && listener != null) {
            listener.onAllowed();
        } else {
            //获取权限
            //首次拒绝时显示
            for (String permission : authorizePermissions) {
                // A rationale is checked only on API 23 and above. The first permission that needs
                // one shows the dialog, and the request is then made only from its button.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.shouldShowRequestPermissionRationale(permission)) {
                    new AlertDialog.Builder(activity)
                            .setTitle("权限使用说明")
                            .setMessage("此权限仅用于当前功能，我们谨慎获取App正常使用的必要" +
                                    "权限并谴责滥用用户隐私权限的行为。")
                            .setPositiveButton("重新授权", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (activity instanceof ActivityPermissionListener) {
                                        ((ActivityPermissionListener) activity).setPermissionListener(listener);
                                    }
                                    // Requests the whole missing list, not just the permission
                                    // that triggered the rationale.
                                    ActivityCompat.requestPermissions
                                            (activity, authorizePermissions.toArray(new String[authorizePermissions.size()]), ON_PERMISSION_RESULT);

                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                // The dialog has no negative button, so closing it with back
                                // counts as a rejection.
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    if (listener != null) {
                                        listener.onRejected();
                                    }
                                }
                            })
                            .show();
                    // Ends the method, so at most one rationale dialog appears per call.
                    return;
                }
            }
            // The listener is stored on the activity only if it implements the interface.
            if (activity instanceof ActivityPermissionListener) {
                ((ActivityPermissionListener) activity).setPermissionListener(listener);
            }
            ActivityCompat.requestPermissions(activity, authorizePermissions.toArray(new String[authorizePermissions.size()]), ON_PERMISSION_RESULT);
        }
    }

    public static void showMissingPermissionDialog(final Activity activity) {
        final Activity mActivity = activity;
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.string_help_text);

        // The quit button only closes the dialog.
        builder.setNegativeButton(R.string.quit,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.setPositiveButton(R.string.settings,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings(mActivity);
                    }
                });

        // Not cancelable, so the user must choose one of the two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    // 启动应用的设置
    public static void startAppSettings(Activity activity) {
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds "package:" plus this app's package name, so the system app-details screen opens
        // for this app.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + activity.getPackageName()));
        activity.startActivity(intent);
    }


    /** 把 checkPermission 申请的结果交给 Activity 保存的监听：全部允许为 onAllowed，否则 onRejected */
    public static void onRequestPermissionsResult(PermissionListener listener, int requestCode, int[] grantResults) {
        // Results with another request code, or with a null listener, are ignored without any
        // callback.
        if (requestCode == ON_PERMISSION_RESULT && listener != null) {
            if (grantResults.length == 0) {
                listener.onRejected();
                return;
            }
            // A single denial rejects the whole request. For example, [GRANTED, DENIED] calls
            // onRejected once and stops.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    listener.onRejected();
                    return;
                }
            }
            listener.onAllowed();
        }
    }

    /**
     * Implemented by an activity so it can hold the listener until the permission result arrives.
     */
    public interface ActivityPermissionListener {
        void setPermissionListener(PermissionListener listener);
    }

    public interface PermissionListener {
        void onAllowed();

        void onRejected();
    }
}
