/*
 * Draws a scanner viewfinder: a translucent mask around a centred frame, an L-shaped mark in each
 * frame corner, and a horizontal line that steps down the frame and wraps back to the top. The
 * frame comes from calFramingRect, which reruns when a size is requested and when the view is
 * resized. The line only animates after afterInitCustomAttrs sets scanning, and each draw
 * schedules the next frame itself.
 */
package com.dg11185.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫描框：框外半透明遮罩、四角标记和一条上下移动的扫描线。
 * 框的大小由 setScanRec 给出（默认取视图大小），afterInitCustomAttrs 之后开始画扫描线。
 */
public class ScanBoxView extends View {
	private static final int MASK_COLOR = 0x60000000;
	private static final int CORNER_COLOR = 0xff4caf50;
	private static final int LINE_COLOR = 0xff4caf50;
	private static final long ANIM_DELAY = 30;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect framingRect = new Rect();
	private int rectWidth;
	private int rectHeight;
	private int cornerLength;
	private int cornerSize;
	/**
	 * Current y of the scan line in view coordinates; it advances by lineStep on each frame.
	 */
	private int lineTop;
	private int lineStep;
	private boolean scanning;

	public ScanBoxView(Context context) {
		this(context, null);
	}

	public ScanBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		cornerLength = (int) (20 * density);
		cornerSize = (int) (3 * density);
		// At least one pixel, so the line still moves at densities below 0.5.
		lineStep = Math.max(1, (int) (2 * density));
	}

	/**
	 * 设置扫描框的宽高（像素）
	 */
	public void setScanRec(int width, int height) {
		rectWidth = width;
		rectHeight = height;
		calFramingRect();
	}

	/**
	 * 属性设置完后计算扫描框并开始扫描线动画
	 */
	public void afterInitCustomAttrs() {
		calFramingRect();
		lineTop = framingRect.top;
		scanning = true;
		postInvalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The frame is centred on the view, so it must be recomputed whenever the view size
		// changes.
		calFramingRect();
	}

	private void calFramingRect() {
		// A requested size is capped by the view size once the view has one; with no request the
		// frame fills the view. Example: a 1080 by 1920 view and a 600 by 600 request give left
		// 240 and top 660.
		int w = rectWidth > 0 ? Math.min(rectWidth, getWidth() > 0 ? getWidth() : rectWidth) : getWidth();
		int h = rectHeight > 0 ? Math.min(rectHeight, getHeight() > 0 ? getHeight() : rectHeight) : getHeight();
		int left = (getWidth() - w) / 2;
		int top = (getHeight() - h) / 2;
		// These clamps keep the frame origin inside the view when a request is larger than the
		// view.
		if (left < 0) left = 0;
		if (top < 0) top = 0;
		framingRect.set(left, top, left + w, top + h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Before layout, or with a zero size, there is no frame to draw.
		if (framingRect.width() <= 0 || framingRect.height() <= 0) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		// 框外遮罩
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		// Four strips around the frame: above, left, right and below, with the top and bottom
		// strips spanning the full width.
		canvas.drawRect(0, 0, width, framingRect.top, paint);
		canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom, paint);
		canvas.drawRect(framingRect.right, framingRect.top, width, framingRect.bottom, paint);
		canvas.drawRect(0, framingRect.bottom, width, height, paint);

		// 四角
		paint.setColor(CORNER_COLOR);
		Rect r = framingRect;
		canvas.drawRect(r.left, r.top, r.left + cornerLength, r.top + cornerSize, paint);
		canvas.drawRect(r.left, r.top, r.left + cornerSize, r.top + cornerLength, paint);
		canvas.drawRect(r.right - cornerLength, r.top, r.right, r.top + cornerSize, paint);
		canvas.drawRect(r.right - cornerSize, r.top, r.right, r.top + cornerLength, paint);
		canvas.drawRect(r.left, r.bottom - cornerSize, r.left + cornerLength, r.bottom, paint);
		canvas.drawRect(r.left, r.bottom - cornerLength, r.left + cornerSize, r.bottom, paint);
		canvas.drawRect(r.right - cornerLength, r.bottom - cornerSize, r.right, r.bottom, paint);
		canvas.drawRect(r.right - cornerSize, r.bottom - cornerLength, r.right, r.bottom, paint);

		// 扫描线
		if (scanning) {
			paint.setColor(LINE_COLOR);
			// The line is inset by the corner thickness and is cornerSize / 2 + 1 pixels tall.
			canvas.drawRect(r.left + cornerSize, lineTop, r.right - cornerSize, lineTop + cornerSize / 2 + 1, paint);
			lineTop += lineStep;
			// The line wraps back near the top before it reaches the bottom corner marks.
			if (lineTop >= r.bottom - cornerSize) {
				lineTop = r.top + cornerSize;
			}
			if (getVisibility() == VISIBLE) {
				// Only the frame area is redrawn, every 30 ms; while the view is not visible no
				// frame is scheduled, and the loop resumes on the next draw.
				postInvalidateDelayed(ANIM_DELAY, r.left, r.top, r.right, r.bottom);
			}
		}
	}
}
