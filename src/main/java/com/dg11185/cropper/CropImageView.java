/*
 * Thin subclass of the cropper library's CropImageView that offers its two usual constructors, so
 * layouts and code can use it from this package.
 */
package com.dg11185.cropper;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 图片裁剪控件：即 com.edmodo:cropper 的 CropImageView（setAspectRatio、setFixedAspectRatio、
 * setGuidelines、setImageBitmap、getCroppedImage）
 */
public class CropImageView extends com.edmodo.cropper.CropImageView {

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
