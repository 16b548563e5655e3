/*
 * Keeps one shared record of the installed, target and minimum version codes, loaded from the
 * package manager and a private preferences file, and decides when to remind about or force an
 * update. The caller passes server data to updateVersionData, and those changes stay in memory
 * until syncVersionData writes every field back. needCheckUpdate limits fetches to one per ten
 * minutes. needRemindUpdate limits reminders to one per six hours unless the update is forced.
 * Both dialog methods lead either to the app market or to a storage-permission check followed by a
 * download with a progress dialog. Each getInstance call replaces the stored context, so later
 * dialogs use the most recent one.
 */
package com.dg11185.lib.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dg11185.lib.base.bean.BaseVersion;
import com.dg11185.lib.base.net.VersionDownloadTask;
import com.dg11185.lib.base.utils.PermissionUtil;
import com.dg11185.lib.base.view.ProgressDialog;

/**
 * 版本管理
 */
public class VersionHelper {
    /**
     * 1000*60*60*6 = 21,600,000 ms, which is six hours counted from the last time an update dialog
     * was shown.
     */
    private static final long VERSION_REMIND_PERIOD = 1000 * 60 * 60 * 6; // 提醒周期
    /**
     * 1000*60*10 = 600,000 ms, which is ten minutes between version fetches.
     */
    private static final long VERSION_CHECK_PERIOD = 1000 * 60 * 10; // 检测周期
    /**
     * Name of the private preferences file that the constructor reads and syncVersionData writes.
     */
    private static final String PRE_NAME = "preferences_version";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static VersionHelper instance;

    /**
     * Replaced on every later getInstance call. initDownloadDialog casts it to Activity, so the
     * current value must be an Activity when a download starts.
     */
    private Context mContext;
    /**
     * May be null, and every callback checks for null before calling it.
     */
    private VersionOptListener mListener;

    /**
     * Set when either dialog is shown. Together with VERSION_REMIND_PERIOD it gates
     * needRemindUpdate.
     */
    public long updateRemindTime;
    /**
     * Set by updateVersionData. The stored default of 0 makes needCheckUpdate true on a first run.
     */
    public long updateCheckTime;
    /**
     * Set by the neutral button and cleared only when a strictly higher target code arrives.
     */
    public boolean ignoreCurVersion;
    public BaseVersion version;

    /**
     * 设置VersionOptListener
     *
     * @param listener VersionOptListener
     */
    public void setVersionOptListener(VersionOptListener listener) {
        this.mListener = listener;
    }

    /**
     * Prefers live package info for the current version and falls back to the values saved by the
     * last syncVersionData.
     */
    private VersionHelper(Context context) {
        mContext = context;

        PackageInfo packInfo = null;
        PackageManager packageManager = context.getPackageManager();

        // 获取当前包信息
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // On failure packInfo stays null, and the else branch reads the current version from
            // preferences.
            e.printStackTrace();
        }

        SharedPreferences preferences = context.getSharedPreferences(PRE_NAME, Activity.MODE_PRIVATE);

        version = new BaseVersion();
        version.platform = mContext.getResources().getString(R.string.app_platform);
        if (packInfo != null) {
            version.curVersionCode = packInfo.versionCode;
            version.curVersionName = packInfo.versionName;
        } else {
            // With nothing stored, the defaults are code 0 and name "0.0.0".
            version.curVersionCode = preferences.getInt("version_current_code", 0);
            version.curVersionName = preferences.getString("version_current_name", "0.0.0");
        }

        // Target and minimum codes default to the current code, so on a fresh install cur < target
        // and cur < min are both false, and nothing is reminded or forced.
        version.targetVersionCode = preferences.getInt("version_target_code", version.curVersionCode);
        version.targetVersionName = preferences.getString("version_target_name", version.curVersionName);
        version.minVersionCode = preferences.getInt("version_min_code", version.curVersionCode);
        version.updateContent = preferences.getString("update_content", "");
        version.updateUrl = preferences.getString("update_url", "");
        version.updateFromMarket = preferences.getBoolean("update_from_market", false);

        // A default of 0 means both periods have already expired on first use.
        updateRemindTime = preferences.getLong("update_remind_time", 0);
        updateCheckTime = preferences.getLong("update_check_time", 0);
        ignoreCurVersion = preferences.getBoolean("ignore_current_version", false);
    }

    /**
     * 同步保存版本数据
     */
    public void syncVersionData() {
        // Writes every version field and all three state fields in one editor. apply() updates
        // memory at once and saves to disk in the background.
        SharedPreferences preferences = mContext.getSharedPreferences(PRE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("version_current_code", version.curVersionCode);
        editor.putInt("version_target_code", version.targetVersionCode);
        editor.putInt("version_min_code", version.minVersionCode);
        editor.putString("version_current_name", version.curVersionName);
        editor.putString("version_target_name", version.targetVersionName);
        editor.putString("update_url", version.updateUrl);
        editor.putString("update_content", version.updateContent);
        editor.putBoolean("update_from_market", version.updateFromMarket);

        editor.putLong("update_remind_time", updateRemindTime);
        editor.putLong("update_check_time", updateCheckTime);
        editor.putBoolean("ignore_current_version", ignoreCurVersion);

        editor.apply();
    }

    /**
     * 更新版本数据
     *
     * @param baseVersion 从数据接口获取的版本数据
     */
    public void updateVersionData(BaseVersion baseVersion) {
        // Copied without any comparison, so the server can lower the minimum as well as raise it.
        version.minVersionCode = baseVersion.minVersionCode;
        // Ignoring is cleared only on a strictly higher target. For example, if 12 was ignored, a
        // server target of 12 keeps it ignored, while 13 clears the flag.
        if (version.targetVersionCode < baseVersion.targetVersionCode) {
            ignoreCurVersion = false; // 重置可忽略状态
        }
        version.targetVersionCode = baseVersion.targetVersionCode;
        version.targetVersionName = baseVersion.targetVersionName;
        version.updateUrl = baseVersion.updateUrl;
        version.updateContent = baseVersion.updateContent;
        version.updateFromMarket = baseVersion.updateFromMarket;
        // Records the fetch time, so needCheckUpdate returns false for the next 600,000 ms.
        updateCheckTime = System.currentTimeMillis();
    }

    //当前时间比较是否需要重新获取版本信息
    public boolean needCheckUpdate() {
        // Example: after a fetch at time t, this stays false until the clock passes t + 600,000.
        return updateCheckTime + VERSION_CHECK_PERIOD < System.currentTimeMillis();
    }

    //是否需要更新
    public boolean needRemindUpdate() {
        // A forced update skips both the six-hour wait and the ignore flag. Example: with cur 10,
        // target 12, min 9, and the last dialog at t, the result is true only after t + 21,600,000
        // and only if 12 was not ignored. With min 11 it is true at once.
        return needUpdateForce() || (version.curVersionCode < version.targetVersionCode &&
                (updateRemindTime + VERSION_REMIND_PERIOD < System.currentTimeMillis()) &&
                !ignoreCurVersion);
    }

    //是否强制更新
    public boolean needUpdateForce() {
        // The comparison is strict, so a current code equal to the minimum is not forced.
        return version.curVersionCode < version.minVersionCode;
    }

    /**
     * Later calls only swap the context. They do not reload preferences, so the in-memory state is
     * kept.
     */
    public static VersionHelper getInstance(Context context) {
        if (instance == null) {
            instance = new VersionHelper(context);
        } else {
            instance.mContext = context;
        }
        return instance;
    }

    /**
     * 显示可选的版本更新
     */
    public void updateVersion() {
        // Puts the server's update text into the update_content view of the dialog_update layout.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View dialogView = inflater.inflate(R.layout.dialog_update, null);

        TextView tv_content = (TextView) dialogView.findViewById(R.id.update_content);
        tv_content.setText(version.updateContent);

        // Starts the six-hour wait as soon as the dialog appears. The stamp reaches disk only if
        // syncVersionData runs later, for example through the neutral button.
        updateRemindTime = System.currentTimeMillis();
        // Because the dialog is not cancelable, only its three buttons can close it.
        new AlertDialog.Builder(mContext)//
                .setTitle("存在新版本 " + version.targetVersionName)//
                .setView(dialogView)
                .setCancelable(false)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (version.updateFromMarket) {
                            String mAddress = "market://details?id=" + mContext.getPackageName();
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse(mAddress));
                            try {
                                mContext.startActivity(marketIntent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(mContext, "未找到应用市场", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Otherwise the app downloads updateUrl itself, after the storage
                            // permission is checked.
                            initDownloadDialog(version.updateUrl);
                        }
                    }
                }).setNegativeButton("下次", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closing here leaves ignoreCurVersion unchanged, so the next reminder comes after
                // the six-hour period.
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        }).setNeutralButton("忽略", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saves the ignore flag right away, together with every other field, including the
                // reminder time set when the dialog opened.
                ignoreCurVersion = true;
                syncVersionData();

                dialog.dismiss();
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        }).create().show();
    }

    /**
     * 显示强制的版本更新
     */
    public void forceUpdateVersion() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View dialogView = inflater.inflate(R.layout.dialog_update, null);

        TextView tv_content = (TextView) dialogView.findViewById(R.id.update_content);
        tv_content.setText(version.updateContent);

        // Kept for symmetry, although needRemindUpdate does not use it while the update is forced.
        updateRemindTime = System.currentTimeMillis();
        new AlertDialog.Builder(mContext)//
                .setTitle("更新至版本 " + version.targetVersionName)//
                .setView(dialogView)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (version.updateFromMarket) {
                            String mAddress = "market://details?id=" + mContext.getPackageName();
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse(mAddress));
                            try {
                                mContext.startActivity(marketIntent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(mContext, "未找到应用市场", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            initDownloadDialog(version.updateUrl);
                        }
                    }
                }).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Giving up reports onUpdate rather than onCancel, so the listener decides what
                // happens when a required update is refused.
                if (mListener != null) {
                    mListener.onUpdate();
                }
            }
        }).create().show();
    }

    private void initDownloadDialog(final String url) {
        // Writing the downloaded file needs external storage write access, so the download starts
        // only after it is granted.
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Casts mContext to Activity, which fails if the current context is not an Activity.
        PermissionUtil.checkPermission((Activity) mContext, permission, new PermissionUtil.PermissionListener() {
            @Override
            public void onAllowed() {
                // The progress dialog cannot be dismissed by the user and is passed to the task to
                // display progress.
                ProgressDialog downloadDialog = new ProgressDialog(mContext);
                downloadDialog.setTitle("下载中");
                downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                downloadDialog.setCanceledOnTouchOutside(false);
                downloadDialog.setCancelable(false);
                downloadDialog.show();
                autoDownLoad(url, downloadDialog);
            }

            @Override
            public void onRejected() {
                // A denied permission is reported the same way as giving up in the forced dialog.
                if (mListener != null) {
                    mListener.onUpdate();
                }
            }
        });
    }

    private void autoDownLoad(String urls, ProgressDialog downloadDialog) {
        // 获取文件类型如：.apk
        int fileTypeIndex = urls.lastIndexOf(".");
        if (fileTypeIndex <= Math.max(urls.lastIndexOf("="), urls.lastIndexOf("/"))) {
            fileTypeIndex = urls.length();
        }
        String tempFileType = urls.substring(fileTypeIndex, urls.length());
        // 获取文件名称
        int fileNameIndex = urls.lastIndexOf("=");
        // The name starts after whichever of '=' or '/' comes last. If neither is present, the
        // index is -1 and the name starts at 0.
        fileNameIndex = fileNameIndex > urls.lastIndexOf("/") ? fileNameIndex : urls.lastIndexOf("/");
        String tempFileName = urls.substring(fileNameIndex + 1, fileTypeIndex);
        // 获取文件路径
        String tempUrl = urls.substring(0, fileNameIndex + 1);

        final VersionDownloadTask downloadTask = new VersionDownloadTask(mContext, downloadDialog);
        // 点击取消时停止下载
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancels only a task that is not already cancelled.
                if (downloadTask.isCancelled() == false) {
                    downloadTask.cancel(true);
                }
            }
        });

        // 执行downloadTask 第一个参数为下载urls地址前缀，第二个参数为文件名 第三个为文件类型
        downloadTask.execute(tempUrl,tempFileName,tempFileType);
    }

    //版本优选项监听
    public interface VersionOptListener {
        /**
         * Called after the optional dialog is closed with either the later or the ignore button.
         */
        public void onCancel();

        /**
         * Called when a forced update is refused or the storage permission is denied.
         */
        public void onUpdate();
    }
}
