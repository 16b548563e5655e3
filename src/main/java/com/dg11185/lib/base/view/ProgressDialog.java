/*
 * Wraps the platform ProgressDialog and adds a shared setup that shows a spinning dialog the user
 * cannot cancel.
 */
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
        return show(new ProgressDialog(context), title, message);
    }

    /**
     * 以 dialog 显示不可取消的等待对话框（子类的 show 也用它）
     */
    protected static <T extends ProgressDialog> T show(T dialog, CharSequence title, CharSequence message) {
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
