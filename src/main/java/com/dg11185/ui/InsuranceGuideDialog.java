/*
 * Fills a themed dialog with one guide image, and tapping the image dismisses the dialog; when to
 * show it is up to the caller.
 */
package com.dg11185.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dg11185.car.R;

/**
 * 车险报价页第一次打开时的新功能引导（行驶证扫描），点击任意处关闭。
 */
public class InsuranceGuideDialog extends Dialog {

    public InsuranceGuideDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView guide = new ImageView(getContext());
        guide.setImageResource(R.drawable.ins_guide);
        // The content description lets screen readers announce the guide, since the dialog has no
        // text view.
        guide.setContentDescription("拍摄行驶证，自动填写车牌和车主");
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(guide);
    }
}
