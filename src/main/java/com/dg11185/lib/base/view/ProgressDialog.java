package com.dg11185.lib.base.view;

import android.content.Context;

/**
 * 进度对话框：转圈等待（show）或水平进度条（setProgressStyle(STYLE_HORIZONTAL)）
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
    }

    /**
     * 显示一个不可取消的等待对话框
     */
    public static ProgressDialog show(Context context, CharSequence title, CharSequence message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
