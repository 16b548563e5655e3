/*
 * Loads images from a file path or a content Uri at reduced size in two passes. A bounds-only
 * decode reads the pixel size, and sampleSize picks a power-of-two shrink that still leaves both
 * sides at or above the limits. The full decode at that sample is then scaled exactly to fit. The
 * other methods work on a decoded Bitmap, turning a portrait image sideways or masking it to
 * rounded corners; each returns a new Bitmap or the same instance.
 */
package com.dg11185.car.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.dg11185.car.MainApp;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 图片压缩、旋转与圆角
 */
public class BitmapUtil {

    /** 读取图片文件并缩小到 maxWidth × maxHeight 以内 */
    public static Bitmap compressBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return compressBitmap(BitmapFactory.decodeFile(path, options), maxWidth, maxHeight);
    }

    /** 读取相册等来源的图片并缩小到 maxWidth × maxHeight 以内 */
    public static Bitmap compressBitmap(Uri uri, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The Uri is opened once per decode because each decode consumes its stream; decode closes
        // each one.
        decode(uri, options);
        options.inSampleSize = sampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return compressBitmap(decode(uri, options), maxWidth, maxHeight);
    }

    /** 按比例缩小到 maxWidth × maxHeight 以内，本来就小的不放大 */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) {
            return null;
        }
        // Taking the smaller ratio keeps the aspect ratio: 1000×750 into 800×600 gives min(0.8,
        // 0.8) = 0.8, so 800×600.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // Images already within the limits come back as the same instance, not a copy.
        if (scale >= 1) {
            return bitmap;
        }
        // Math.max stops a very thin image from rounding to a zero-pixel side, which
        // createScaledBitmap would reject.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** 竖向的图片旋转 90 度成横向（行驶证照片） */
    public static Bitmap rotateBitmapHorizontal(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() >= bitmap.getHeight()) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** 圆角图片，半径为边长一半时为圆形 */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888 lets the cut-off corners be transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps the image's pixels only where the rounded rectangle was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    private static Bitmap decode(Uri uri, BitmapFactory.Options options) {
        InputStream is = null;
        try {
            is = MainApp.getContext().getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(is, null, options);
        } catch (FileNotFoundException e) {
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (java.io.IOException ignored) {
            }
        }
    }

    private static int sampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int sample = 1;
        // Doubles while one more halving still leaves both sides at or above the limits. For
        // 4000×3000 into 800×600, a sample of 2 gives 2000×1500 and 4 gives 1000×750, but 8 would
        // give 500×375, so the result is 4.
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        return sample;
    }
}
