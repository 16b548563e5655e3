/*
 * Wraps an activity's whole window content so a drag that starts at the left screen edge slides it
 * right and, once released past the threshold or flung rightward, finishes the activity.
 * attachToActivity must run first: it moves the decor's content into this layout and records the
 * activity, which the finish paths use. Touches go to a ViewDragHelper whose callback clamps the
 * drag, records the offset and percent, and picks the settle target. The mSettle runnable keeps
 * settling the view frame by frame. onLayout and drawChild read the recorded offset to place the
 * content and shade the strip it uncovers.
 */
package com.dg11185.ui.swipeback;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 包住 Activity 的内容，从左边缘向右拖动超过阈值（或快速滑动）时关闭 Activity
 */
public class SwipeBackLayout extends FrameLayout {

	/** 松手时拖动超过宽度的这个比例就关闭 */
	private static final float SCROLL_THRESHOLD = 0.3f;
	/**
	 * Only the top (alpha) byte is used, in drawChild; the colour bytes are ignored because the
	 * shade is drawn in black.
	 */
	private static final int SCRIM_COLOR = 0x99000000;

	private final ViewDragHelper mDragHelper;
	private Activity mActivity;
	private View mContentView;
	private boolean mEnable = true;
	/**
	 * Current left edge of the content, fed by onViewPositionChanged, so a relayout during a drag
	 * keeps the content where the finger put it.
	 */
	private int mContentLeft;
	/**
	 * Fraction of the width the content has moved: 0 in place, 1 fully off to the right.
	 */
	private float mScrollPercent;

	public SwipeBackLayout(Context context) {
		super(context);
		mDragHelper = ViewDragHelper.create(this, new ViewDragCallback());
		mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
		// ViewDragHelper takes pixels per second, so this is 400 dp/s; flings slower than this
		// reach onViewReleased as velocity 0.
		mDragHelper.setMinVelocity(getResources().getDisplayMetrics().density * 400);
	}

	public void setEnableGesture(boolean enable) {
		mEnable = enable;
	}

	/**
	 * 把窗口的内容移进本布局，窗口背景交给内容，窗口本身透明
	 */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
		int background = a.getResourceId(0, 0);
		a.recycle();
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		if (background != 0) {
			decorChild.setBackgroundResource(background);
		}
		activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		decor.removeView(decorChild);
		addView(decorChild);
		mContentView = decorChild;
		// The swipe layout now sits in the decor where the content was, and the transparent window
		// lets the screen below show through the uncovered strip.
		decor.addView(this);
	}

	/** 内容向右滑出，然后关闭 Activity */
	public void scrollToFinishActivity() {
		// Before the content is laid out there is nothing to slide, so the activity finishes
		// straight away.
		if (mContentView == null || mContentView.getWidth() == 0) {
			mActivity.finish();
			return;
		}
		// The target is 10 px past the width so the percent reaches 1 and onViewPositionChanged
		// finishes the activity; a false return means nothing to animate.
		if (mDragHelper.smoothSlideViewTo(mContentView, mContentView.getWidth() + 10, 0)) {
			ViewCompat.postOnAnimation(this, mSettle);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mEnable) {
			return false;
		}
		try {
			// An ArrayIndexOutOfBoundsException from the helper is answered as not intercepting,
			// so the event goes on to the children.
			return mDragHelper.shouldInterceptTouchEvent(event);
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mEnable) {
			return false;
		}
		mDragHelper.processTouchEvent(event);
		// Returning true keeps the later events of this gesture coming here even when no view was
		// captured.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mContentView != null) {
			// Only the content view is placed; it is shifted by mContentLeft and keeps its
			// measured size.
			mContentView.layout(mContentLeft, 0, mContentLeft + mContentView.getMeasuredWidth(), mContentView.getMeasuredHeight());
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		if (child == mContentView && mContentLeft > 0) {
			// 左侧露出的部分画一层随拖动变淡的阴影
			int alpha = (int) ((SCRIM_COLOR >>> 24) * (1 - mScrollPercent));
			canvas.save();
			canvas.clipRect(0, 0, child.getLeft(), getHeight());
			// Example: with the 0x99 alpha byte (153) and mScrollPercent 0.5, alpha is 76, so the
			// shade fades as the content moves away.
			canvas.drawColor(alpha << 24);
			canvas.restore();
		}
		return result;
	}

	/** 松手或 scrollToFinishActivity 后逐帧移动内容，直到停下 */
	private final Runnable mSettle = new Runnable() {
		@Override
		public void run() {
			// Passing true defers the idle callback; the runnable reposts itself each frame until
			// the helper reports the view has stopped.
			if (mDragHelper.continueSettling(true)) {
				ViewCompat.postOnAnimation(SwipeBackLayout.this, this);
			}
		}
	};

	private class ViewDragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View view, int pointerId) {
			// Only a drag that begins on the left edge and grabs the content is captured, and only
			// while gestures are enabled.
			return mEnable && view == mContentView && mDragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			// Any value above zero lets the helper start a horizontal drag even when the touch
			// began on a clickable child.
			return 1;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Keeps the content between its resting place and one full width to the right;
			// leftward drags stop at 0.
			return Math.min(child.getWidth(), Math.max(left, 0));
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			mContentLeft = left;
			// Example: width 1080 and left 540 give 0.5.
			mScrollPercent = Math.abs((float) left / changedView.getWidth());
			invalidate();
			// The isFinishing check stops repeated finish calls as the settle keeps moving the
			// view; the zero transition avoids an exit animation for content already off screen.
			if (mScrollPercent >= 1 && !mActivity.isFinishing()) {
				mActivity.finish();
				mActivity.overridePendingTransition(0, 0);
			}
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// Any rightward fling closes and any leftward one returns to 0; with zero velocity,
			// width 1000 and left 350 give 0.35, above 0.3, so the target is 1010.
			int left = xvel > 0 || (xvel == 0 && mScrollPercent > SCROLL_THRESHOLD) ? releasedChild.getWidth() + 10 : 0;
			if (mDragHelper.settleCapturedViewAt(left, 0)) {
				ViewCompat.postOnAnimation(SwipeBackLayout.this, mSettle);
			}
		}
	}
}
