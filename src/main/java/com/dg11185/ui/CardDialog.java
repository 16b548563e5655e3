/*
 * Shows one image resource in a dialog with no title and a transparent background; tapping the
 * image or the area outside it closes the dialog.
 */
package com.dg11185.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dg11185.car.R;

/**
 * 证件示例图：显示行驶证上车架号、发动机号等位置的图片，点击关闭
 */
public class CardDialog extends Dialog implements View.OnClickListener {

    private int mImageRes;

    public CardDialog(Context context, int imageRes) {
        super(context);
        mImageRes = imageRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_card);
        // A transparent window background leaves only the image visible, without the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView iv_card = (ImageView) findViewById(R.id.dialog_card_image);
        iv_card.setImageResource(mImageRes);
        iv_card.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
