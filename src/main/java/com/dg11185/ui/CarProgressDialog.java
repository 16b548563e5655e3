/*
 * Subclass whose static show reuses the parent's setup, so callers get a CarProgressDialog back
 * for the spinning wait dialog that cannot be cancelled.
 */
package com.dg11185.ui;

import android.content.Context;

import com.dg11185.lib.base.view.ProgressDialog;

/**
 * 等待对话框，用于添加车辆、查询账单等耗时操作
 */
public class CarProgressDialog extends ProgressDialog {

    public CarProgressDialog(Context context) {
        super(context);
    }

    /**
     * 显示一个不可取消的等待对话框
     */
    public static CarProgressDialog show(Context context, CharSequence title, CharSequence message) {
        return show(new CarProgressDialog(context), title, message);
    }
}
