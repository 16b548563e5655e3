/*
 * A Dialog with the record_bottom_sheet style that pins its window to the bottom of the screen at
 * full width and content height whenever a content view is set; touching outside cancels it.
 */
package com.dg11185.ui.sheet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dg11185.car.R;

/**
 * 从屏幕底部弹出的选择框：内容铺满宽度贴在底部，点击外部关闭。
 */
public class MyBottomSheetDialog extends Dialog {

    public MyBottomSheetDialog(Context context) {
        super(context, R.style.record_bottom_sheet);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        Window window = getWindow();
        // The window gravity and size are applied on each setContentView(View) call, after the
        // content has been set.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
