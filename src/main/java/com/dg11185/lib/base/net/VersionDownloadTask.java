/*
 * Downloads a file on the background thread into app storage and reports the bytes written to a
 * ProgressDialog through publishProgress. Back on the main thread it dismisses the dialog, then
 * either shows a failure toast or starts the system installer for the saved file. A null result
 * from doInBackground is the only failure signal, used for a non-200 status and for any exception.
 */
package com.dg11185.lib.base.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.dg11185.lib.base.view.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包：参数依次为地址前缀、文件名、文件类型（如 .apk），下载进度显示在对话框中，
 * 下载完成后打开安装界面
 */
public class VersionDownloadTask extends AsyncTask<String, Integer, File> {
    private Context mContext;
    private ProgressDialog mDialog;

    public VersionDownloadTask(Context context, ProgressDialog dialog) {
        mContext = context;
        mDialog = dialog;
    }

    @Override
    protected File doInBackground(String... params) {
        // App-specific external storage can be unavailable and return null, so internal files
        // storage is used instead.
        File dir = mContext.getExternalFilesDir(null);
        if (dir == null) {
            dir = mContext.getFilesDir();
        }
        // params[1] + params[2] names the local file, and params[0] + params[1] + params[2] forms
        // the URL; for example prefix, car, .apk gives the file car.apk.
        File file = new File(dir, params[1] + params[2]);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0] + params[1] + params[2]).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // getContentLength returns -1 when the server sends no length; onProgressUpdate then
            // leaves the dialog's max as it was.
            int total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count = 0;
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (isCancelled()) {
                        return null;
                    }
                    out.write(buffer, 0, n);
                    count += n;
                    // The values are the bytes so far and the total, read as values[0] and
                    // values[1] in onProgressUpdate.
                    publishProgress(count, total);
                }
            } finally {
                out.close();
                in.close();
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values[1] > 0) {
            mDialog.setMax(values[1]);
        }
        mDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(File file) {
        mDialog.dismiss();
        if (file == null) {
            Toast.makeText(mContext, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // 打开安装界面
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }
}
