/*
 * Pull-down-to-refresh touch handler for a view laid out in a RelativeLayout. Dragging down pushes
 * the view by raising its top margin, and the refresh image is scaled and swapped according to how
 * far the finger has moved. On release short of the threshold the margin snaps back. At or past
 * the threshold, a frame animation starts and refreshCompleted is called, and the subclass must
 * later call completed to stop it and restore the margin. Touches are ignored while that animation
 * runs, and onTouch returns false.
 */
package com.dg11185.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dg11185.car.R;

/**
 * 描述：自定义监听器，下拉刷新
 */
public abstract class MyOnTouchListener implements View.OnTouchListener {
    /**
     * Threshold in pixels; being static, each constructor overwrites it for all instances, e.g. a
     * 1080 px wide display gives 360.
     */
    private static int PULL_DISTANCE = 400;
    /**
     * Raw screen Y recorded at ACTION_DOWN; drag distance is measured from it.
     */
    private float startPX;
    /**
     * Latest drag distance, compared against the threshold on release.
     */
    private int topMargin;
    /**
     * Captured on ACTION_DOWN, so MOVE and UP rely on a DOWN having arrived first.
     */
    private RelativeLayout.LayoutParams params;
    //先记录改滚动视图布局最顶部的margin位置
    private int startTopMargin;
    private boolean isRefresh = true;
    private View view;
    private ImageView refreshImg;
    private AnimationDrawable drawable;

    /**
     * 该监听器，需要传进来Context，该下滑的布局，以及对应展现下滑的图片
     */
    public MyOnTouchListener(Context c, View view, ImageView refreshImg) {
        this.refreshImg = refreshImg;
        this.view = view;
        WindowManager wm = (WindowManager) c
                .getSystemService(Context.WINDOW_SERVICE);
        //下拉距离为屏幕宽度的三分之一
        PULL_DISTANCE = wm.getDefaultDisplay().getWidth() / 3;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (isRefresh) {
            // While the refresh frames are playing, touches are ignored until completed stops
            // them.
            if (drawable == null || !drawable.isRunning()) {//旋转的刷新进度图动画结束
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        // 移动时触发
                        topMargin = (int) (event.getRawY() - startPX);
                        // The margin follows the finger only strictly between 0 and the threshold;
                        // beyond it the view keeps its last margin.
                        if (topMargin < PULL_DISTANCE && topMargin > 0) {
                            //当移动到小于规定弹出刷新页面的时候，将顶部的margin增加
                            params.topMargin = topMargin;
                            view.setLayoutParams(params);
                        }
                        // setScaleX and setScaleY need API level 11.
                        if (Build.VERSION.SDK_INT >= 11) {

                            // Fraction of the threshold picks the frame: with a 360 px threshold,
                            // a 180 px drag gives 0.5, so scale 0.5 with transform_1, and 270 px
                            // gives 0.75, so scale 0.75 with transform_5. Above 0.8 the scale is
                            // no longer changed and only the frame advances, up to transform_12.
                            float divide = topMargin * 1.0f / PULL_DISTANCE;
                            if (divide <= 0.5) {
                                refreshImg.setScaleX(divide);
                                refreshImg.setScaleY(divide);
                                refreshImg.setImageResource(R.drawable.transform_1);
                            } else if (divide > 0.5 && divide <= 0.55) {
                                refreshImg.setScaleX(divide);
                                refreshImg.setScaleY(divide);
                                refreshImg.setImageResource(R.drawable.transform_2);
                            } else if (divide > 0.55 && divide <= 0.6) {
                                refreshImg.setScaleX(divide);
                                refreshImg.setScaleY(divide);
                                refreshImg.setImageResource(R.drawable.transform_3);
                            } else if (divide > 0.6 && divide <= 0.7) {
                                refreshImg.setScaleX(divide);
                                refreshImg.setScaleY(divide);
                                refreshImg.setImageResource(R.drawable.transform_4);
                            } else if (divide > 0.7 && divide <= 0.8) {
                                refreshImg.setScaleX(divide);
                                refreshImg.setScaleY(divide);
                                refreshImg.setImageResource(R.drawable.transform_5);
                            } else if (divide > 0.8 && divide <= 0.9) {
                                refreshImg.setImageResource(R.drawable.transform_6);
                            } else if (divide > 0.9 && divide <= 1) {
                                refreshImg.setImageResource(R.drawable.transform_7);
                            } else if (divide > 1 && divide <= 1.1) {
                                refreshImg.setImageResource(R.drawable.transform_8);
                            } else if (divide > 1.1 && divide <= 1.2) {
                                refreshImg.setImageResource(R.drawable.transform_9);
                            } else if (divide > 1.2 && divide <= 1.3) {
                                refreshImg.setImageResource(R.drawable.transform_10);
                            } else if (divide > 1.3 && divide <= 1.4) {
                                refreshImg.setImageResource(R.drawable.transform_11);
                            } else {
                                refreshImg.setImageResource(R.drawable.transform_12);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        //按下时触发
                        startPX = event.getRawY();
                        // Reset so a tap with no move is judged as zero distance on release.
                        topMargin = 0;
                        //View的原始布局参数
                        params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        // The original margin is kept for restoring on a short release and in
                        // completed.
                        startTopMargin = params.topMargin;
                        break;
                    case MotionEvent.ACTION_UP:
                        //抬起时触发
                        if (topMargin < PULL_DISTANCE) {
                            refreshImg.setImageResource(R.drawable.transform_1);
                            params.topMargin = startTopMargin;
                            view.setLayoutParams(params);
                        } else {
                            refreshImg.setImageResource(R.drawable.refresh);
                            // The refresh resource must be an AnimationDrawable for this cast and
                            // start to work.
                            drawable = (AnimationDrawable) refreshImg.getDrawable();
                            drawable.start();
                            refreshCompleted();
                        }
                        float sy = event.getRawY();
                        float y = sy - startPX;
                        if (y > PULL_DISTANCE) {
                        }
                        break;
                }
            }
        }
        return false;
    }

    /**
     * Called once each time a release passes the threshold, after the refresh frames have started.
     */
    public abstract void refreshCompleted();

    /**
     * 结束动画，将margin层叠相对至原位
     */
    public boolean completed() {
        // Needs drawable and params, which exist only after a refresh has been triggered; it stops
        // the frames, restores the margin and always returns true.
        drawable.stop();
        params.topMargin = startTopMargin;
        view.setLayoutParams(params);
        refreshImg.setImageResource(R.drawable.transform_12);
        return true;
    }
}
