/*
 * Drives a CircleProgressBar through three timed phases, using view animations whose
 * applyTransformation callbacks write the progress value directly. startBeginAnim runs from 0
 * toward 60 over 8 seconds. If it ends while the state is still START, it chains into the middle
 * phase, which adds 35 more points over 50 seconds with deceleration. startEndAnim can take over
 * at any point: it clears the running animation, accelerates from the current value to 100 and
 * then notifies a ProgressListener. The shared state field records the phase, so
 * setCircleProgressBar can hand the current progress and animation to a replacement bar.
 */
package com.dg11185.ui;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * 描述：控制进度条的动画
 */
public class CpbAnimHelper {

    /**
     * Phase values stored in state; STATE_FINISH is set only once the end animation has completed.
     */
    public static final int STATE_UNSTART = 0;
    public static final int STATE_START = 1;
    public static final int STATE_MIDDLE = 2;
    public static final int STATE_END = 3;
    public static final int STATE_FINISH = 4;

    private CircleProgressBar circleProgressBar;
    private Animation startAnim;
    private Animation midAnim;
    private Animation endAnim;
    /**
     * Starts unstarted, so a bar attached before startBeginAnim only gets progress 0 and no
     * animation.
     */
    private int state = STATE_UNSTART;

    public void setCircleProgressBar(CircleProgressBar circleProgressBar) {
        // A replacement bar inherits the old bar's progress so a swap mid-phase does not jump
        // back, while the first bar ever attached starts at 0.
        if (this.circleProgressBar != null) {
            circleProgressBar.setProgress(this.circleProgressBar.getProgress());
        } else {
            circleProgressBar.setProgress(0);
        }
        this.circleProgressBar = circleProgressBar;
        // Reattaches the animation of the current phase; the animations write to this field, so
        // from the next frame they drive the new bar, and the unstarted or finished states attach
        // nothing.
        switch (state) {
            case STATE_START:
                this.circleProgressBar.setAnimation(startAnim);
                break;
            case STATE_MIDDLE:
                this.circleProgressBar.setAnimation(midAnim);
                break;
            case STATE_END:
                this.circleProgressBar.setAnimation(endAnim);
                break;
            default:
                break;
        }
    }

    public void startBeginAnim() {
        state = STATE_START;
        // Linear rise rounded to nearest: at interpolatedTime 0.5 the value is (int)(30 + 0.5) =
        // 30, and at 1.0 it is 60.
        startAnim = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                //0.5f主要是用四舍五入
                circleProgressBar.setProgress((int)(60 * interpolatedTime + 0.5f));
            }
        };
        startAnim.setDuration(8000);
        startAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chains only while still in the start phase, so once startEndAnim has set END the
                // middle phase cannot replace the end animation.
                if (state == STATE_START)
                    startMiddleAnim();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        circleProgressBar.setAnimation(startAnim);
        startAnim.start();
    }

    private void startMiddleAnim() {
        state = STATE_MIDDLE;
        // Captured once so every frame adds to a fixed base, e.g. from 60 the bar creeps toward at
        // most 95.
        final int middleStartProgress = circleProgressBar.getProgress();
        midAnim = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                //0.5f主要是用四舍五入
                circleProgressBar.setProgress((int)(middleStartProgress + 35 * interpolatedTime + 0.5f));
            }
        };
        // A factor of 2 makes the climb slow sharply toward the end of the 50 seconds, so the bar
        // keeps moving but barely.
        midAnim.setInterpolator(new DecelerateInterpolator(2));
        midAnim.setDuration(50000);
        circleProgressBar.setAnimation(midAnim);
        midAnim.start();
    }

    public void startEndAnim(final ProgressListener listener) {
        // Uses a 1200 ms finishing run.
        startEndAnim(listener, 1200);
    }

    //最后走完进度条
    public void startEndAnim(final ProgressListener listener, final long time) {
        state = STATE_END;
        // Stops whichever phase is running so only the end animation writes progress from now on.
        circleProgressBar.clearAnimation();
        // Base for the remaining distance: from 72, the bar covers 28 points, and at
        // interpolatedTime 0.5 shows (int)(72 + 14 + 0.5) = 86.
        final int endStartProgress = circleProgressBar.getProgress();
        endAnim = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                //0.5f主要是用四舍五入
                circleProgressBar.setProgress((int)(endStartProgress + (100 - endStartProgress) * interpolatedTime + 0.5f));
            }
        };
        endAnim.setInterpolator(new AccelerateInterpolator());
        endAnim.setDuration(time);
        endAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The phase becomes FINISH before the optional listener runs, so a later
                // setCircleProgressBar attaches no animation.
                state = STATE_FINISH;
                if (listener != null)
                    listener.onProgressFinished();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        circleProgressBar.setAnimation(endAnim);
        endAnim.start();
    }

    /**
     * Called once when the end animation finishes and the bar has reached 100.
     */
    public interface ProgressListener {
        void onProgressFinished();
    }
}
