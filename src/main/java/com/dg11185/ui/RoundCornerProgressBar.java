/*
 * Draws a horizontal pill-shaped bar: a full rounded background, then a rounded foreground whose
 * width is progress / max of the view width. Values come from layout attributes, and setProgress
 * and setProgressColor redraw the bar.
 */
package com.dg11185.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dg11185.car.R;

/**
 * 圆角进度条：圆角底色上画出 progress / max 宽度的圆角进度，max 可在布局中以 rcMax 设置（默认 100）
 */
public class RoundCornerProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private float max;
	private float progress;
	private int progressColor;
	private int backgroundColor;

	public RoundCornerProgressBar(Context context) {
		this(context, null);
	}

	public RoundCornerProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerProgressBar);
		max = a.getFloat(R.styleable.RoundCornerProgressBar_rcMax, 100);
		progress = a.getFloat(R.styleable.RoundCornerProgressBar_rcProgress, 0);
		progressColor = a.getColor(R.styleable.RoundCornerProgressBar_rcProgressColor, 0xff4caf50);
		backgroundColor = a.getColor(R.styleable.RoundCornerProgressBar_rcBackgroundColor, 0xffdddddd);
		// The TypedArray must be returned to the pool once it has been read.
		a.recycle();
	}

	public void setProgress(float progress) {
		// Clamped to 0..max: with max 100, setProgress(150) stores 100 and setProgress(-5) stores
		// 0.
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	public float getProgress() {
		return progress;
	}

	public void setProgressColor(int color) {
		this.progressColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Using half the height as the radius turns the short ends into semicircles.
		float radius = getHeight() / 2f;
		rect.set(0, 0, getWidth(), getHeight());
		paint.setColor(backgroundColor);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// max > 0 avoids dividing by zero; zero progress draws only the background.
		if (max > 0 && progress > 0) {
			// Never narrower than the height, so the foreground keeps both round ends: width 300,
			// height 20 and progress 2 of 100 give 6, which is raised to 20.
			rect.right = Math.max(getHeight(), getWidth() * progress / max);
			paint.setColor(progressColor);
			canvas.drawRoundRect(rect, radius, radius, paint);
		}
	}
}
