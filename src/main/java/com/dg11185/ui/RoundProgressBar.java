/*
 * Draws a progress gauge as a 200-degree arc open at the bottom, with a thin guide ring inside a
 * thicker band. In STROKE style the band is split into colored segments from setColorLength, drawn
 * as short ticks up to the current progress; in FILL style a pie wedge grows with progress.
 * Progress, max and the segment arrays are changed through synchronized methods, and onDraw copies
 * the arrays under the same lock. setProgress redraws through postInvalidate, so it can be called
 * off the UI thread.
 */
package com.dg11185.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dg11185.car.R;

public class RoundProgressBar extends View {
	

	private Paint paint;
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private int progress;
	/**
	 * Progress units per tick; with max 100 and angleLength 200, one step spans 200 * 2 / 100 = 4
	 * degrees, one 3.6-degree mark plus its 0.4-degree gap.
	 */
	private int eachColorWidth;
	/**
	 * Canvas angles run clockwise from three o'clock, so starting at 170 and sweeping 200 ends at
	 * 10 degrees, leaving the gap at the bottom.
	 */
	private int startAngle;
	private int angleLength;

	public static final int STROKE = 0;
	public static final int FILL = 1;
	private RectF oval;
	private int style;
	/**
	 * Parallel arrays: segment lengths in progress units and one color per segment; colorArray
	 * needs at least as many entries as colorLengthArray.
	 */
	private int[] colorLengthArray;
	private int[] colorArray;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context, attrs);

	}

	private void init(Context context, AttributeSet attrs) {
		paint = new Paint();
		roundColor = Color.RED;
		textColor = Color.GREEN;
		textSize = 15;
		eachColorWidth = 2;

		startAngle = 170;
		angleLength = 200;

		oval = new RectF();

		// Without XML attributes, max stays 0 until setMax is called and style stays STROKE.
		if (attrs != null) {
			TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
					R.styleable.RoundProgressBar);

			max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);

			style = mTypedArray.getInt(
					R.styleable.RoundProgressBar_style, STROKE);

			mTypedArray.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centre = getWidth() / 2;
		// Sizes follow the width only: a 400-pixel width gives roundWidth 20, a guide ring radius
		// of 200 - 10 - 20 = 170 and a band radius of 190, so the band's outer edge meets the view
		// edge.
		roundWidth = getWidth() / 20;
		int radius = (int) (centre - roundWidth / 2 - roundWidth); // 圆环的半径
		paint.setColor(roundColor); // 设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setStrokeWidth(2); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿

		oval.set(centre - radius, centre - radius, centre + radius, centre
				+ radius); // 用于定义的圆弧的形状和大小的界限

		canvas.drawArc(oval, startAngle, angleLength, false, paint);

		radius = (int) (centre - roundWidth / 2);

		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度

		oval.set(centre - radius, centre - radius, centre + radius, centre
				+ radius); // 用于定义的圆弧的形状和大小的界限
		switch (style) {
		case STROKE: {
			paint.setStyle(Paint.Style.STROKE);

			int start, temp = 0;
			int[] colorLengthArray;
			int[] colorArray;
			// Both references are read under one lock, so a concurrent setColorLength or
			// ClearColor cannot pair one call's lengths with another's colors.
			synchronized (this) {
				colorLengthArray = this.colorLengthArray;
				colorArray = this.colorArray;
			}

			if (colorLengthArray != null) {

				// temp is the running end of segment i. Complete segments get ticks from their
				// start to temp; the segment holding progress gets ticks only up to progress and
				// ends the loop. For lengths {30, 40} and progress 50, ticks start at 0 to 28,
				// then 30 to 48.
				for (int i = 0; i < colorLengthArray.length; i++) {
					temp += colorLengthArray[i];
					if (progress <= temp) {
						start = temp
								- colorLengthArray[i];
						for (; start < progress; start += eachColorWidth) {
							paint.setColor(colorArray[i]);
							// Tick angles use integer division, e.g. start 10 with max 100 gives
							// 170 + 2000 / 100 = 190 degrees.
							canvas.drawArc(oval, startAngle + angleLength
									* start / max, 3.6f, false, paint);
							paint.setColor(Color.WHITE);
							canvas.drawArc(oval, startAngle + angleLength
									* start / max + 3.6f, 0.4f, false, paint);
						}
						break;
					}
					start = temp
							- colorLengthArray[i];
					for (; start < temp; start += eachColorWidth) {
						paint.setColor(colorArray[i]);
						canvas.drawArc(oval, startAngle + angleLength * start
								/ max, 3.6f, false, paint);
						paint.setColor(Color.WHITE);
						canvas.drawArc(oval, startAngle + angleLength * start
								/ max + 3.6f, 0.4f, false, paint);
					}

					// The last tick of a completed segment is redrawn as 3.2 degrees of color plus
					// 0.8 of white, widening the gap at the segment boundary.
					paint.setColor(colorArray[i]);
					canvas.drawArc(oval, startAngle + (temp - eachColorWidth)
							* angleLength / max, 3.2f, false, paint);
					paint.setColor(Color.WHITE);
					canvas.drawArc(oval, startAngle + (temp - eachColorWidth)
							* angleLength / max + 3.2f, 0.8f, false, paint);
					
				}
			}
			break;
		}
		case FILL: {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// Zero progress draws nothing; otherwise the wedge reaches the center and sweeps
			// angleLength * progress / max, e.g. 100 degrees for 50 of 100.
			if (progress != 0)
				canvas.drawArc(oval, startAngle, angleLength * progress / max,
						true, paint); // 根据进度画圆弧
			break;
		}
		}

	}

	public synchronized int getMax() {
		return max;
	}

	/**
	 * 设置进度的最大值
	 * 
	 * @param max
	 */
	public synchronized void setMax(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/**
	 * 设置进度颜色
	 * 
	 * @param colorLengthArray
	 * @param colorArray
	 */
	public synchronized void setColorLength(int[] colorLengthArray,
			int[] colorArray) {
		this.colorLengthArray = colorLengthArray;
		this.colorArray = colorArray;
	}
	
	/**
	 * With no segments set, STROKE style draws only the thin guide ring.
	 */
	public synchronized void ClearColor (){
		colorArray = null;
		colorLengthArray = null;
	}

	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
	 * 
	 * @param progress
	 */
	public synchronized void setProgress(int progress) {
		// Negative values throw, and values above max are clamped, e.g. 130 with max 100 stores
		// 100.
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}

	}

	public int getCircleColor() {
		return roundColor;
	}

	public void setCircleColor(int circleColor) {
		this.roundColor = circleColor;
	}

	public int getCircleProgressColor() {
		return roundProgressColor;
	}

	public void setCircleProgressColor(int circleProgressColor) {
		this.roundProgressColor = circleProgressColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

}
