/*
 * Lets an image be pinch-zoomed between 1x and 4x around the pinch point, while single-finger taps
 * still reach ImageView's normal click handling. Every touch goes to a ScaleGestureDetector first.
 * Once a second finger or a scale gesture appears, the base handler gets one ACTION_CANCEL and the
 * rest of that gesture is consumed here.
 */
package com.dg11185.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 描述：可双指缩放的图片，单击仍作为点击事件分发
 */
public class TouchImageView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final Matrix imageMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private float scale = MIN_SCALE;
    private boolean multiTouch;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamp the running scale, then apply only the step that remains: at 3.5x a pinch
                // factor of 1.5 gives 5.25, which is clamped to 4, so the matrix is scaled by 4 /
                // 3.5, about 1.14.
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = target / scale;
                scale = target;
                if (getScaleType() != ScaleType.MATRIX) {
                    // 从当前显示的矩阵开始缩放
                    imageMatrix.set(getImageMatrix());
                    // MATRIX is needed for setImageMatrix to take effect; later pinches see MATRIX
                    // and keep building on imageMatrix.
                    setScaleType(ScaleType.MATRIX);
                }
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new gesture starts clean, so taps work again after a pinch.
            multiTouch = false;
        }
        // 缩放中不当作点击
        if (scaleDetector.isInProgress() || event.getPointerCount() > 1) {
            // Stops a scrolling parent from taking over the pinch.
            getParent().requestDisallowInterceptTouchEvent(true);
            if (!multiTouch) {
                multiTouch = true;
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                // Cancelling once clears the pressed state and the pending click that the first
                // finger started.
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        // Until the next ACTION_DOWN, the rest of a pinch gesture, such as the last finger
        // lifting, never reaches the click logic.
        if (multiTouch) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
