/*
 * Shows a swipeable guide only on the first launch, then opens MainActivity. On first launch
 * onCreate builds the flipper, its slide animations and one dot per page, and sends touches to a
 * GestureDetector. Its onFling pages the flipper and moves the selected dot. Later launches open
 * MainActivity and finish at once, and the start button does the same with a fade transition.
 */
package com.dg11185.car;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

public class GuideActivity extends Activity implements View.OnClickListener, GestureDetector.OnGestureListener {

	private ViewFlipper fliper;
	private GestureDetector gestureDetector;

	private Animation leftInAnimation;
	private Animation leftOutAnimation;
	private Animation rightInAnimation;
	private Animation rightOutAnimation;

	private LinearLayout guideDotLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initView must run before any touch reaches onTouchEvent, since the detector, flipper and
		// dots are only created there.
		if (isFirstBoot()) {
			initView();
		} else {
			startActivity(new Intent(GuideActivity.this, MainActivity.class));
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_start_btn:
			Intent intent = new Intent(GuideActivity.this, MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
			finish();
			break;

		default:
			break;

		}
	}

	/**
	 * Returns true only while the stored IS_FIRST_BOOT value is still false, its default when
	 * never written; it then writes true with a synchronous commit, so every later call returns
	 * false.
	 */
	private boolean isFirstBoot() {
		SharedPreferences preferences = getSharedPreferences("COM.DG11185.CAR.PREFERENCE_FILE_KEY", MODE_PRIVATE);
		boolean isFirstBoot = preferences.getBoolean("IS_FIRST_BOOT", false);
		if (!isFirstBoot) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("IS_FIRST_BOOT", true);
			editor.commit();
		}

		return !isFirstBoot;
	}

	private void initView() {
		setContentView(R.layout.activity_guide);
		gestureDetector = new GestureDetector(this, this);
		findViewById(R.id.guide_start_btn).setOnClickListener(this);

		initFlipper();
		initGuideDot();
	}

	private void initFlipper() {
		fliper = (ViewFlipper) findViewById(R.id.guide_flipper);
		leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.fliper_left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fliper_left_out);
		rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.fliper_right_in);
		rightOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fliper_right_out);
	}

	private void initGuideDot() {
		guideDotLayout = (LinearLayout) findViewById(R.id.guide_dots_layout);
		// One dot is added per flipper page, so a dot's index matches the index of the page it
		// marks.
		initDots(fliper.getChildCount());
	}

	private void initDots(int count) {
		for (int i = 0; i < count; i++) {
			guideDotLayout.addView(initDot());
		}

		// The first page is shown at start, so its dot begins selected; the flipper needs at least
		// one page or getChildAt(0) yields no view.
		guideDotLayout.getChildAt(0).setSelected(true);
	}

	private View initDot() {
		return LayoutInflater.from(this).inflate(R.layout.guide_dot, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling counts only when the horizontal travel exceeds 120 pixels, and a right-to-left
		// swipe advances. Example: on page 0 of 3, showNext displays child 1, so dot 1 is selected
		// and dot 0 cleared.
		if (e1.getX() - e2.getX() > 120) {
			if (fliper.getDisplayedChild() != fliper.getChildCount() - 1) {
				fliper.setInAnimation(rightInAnimation);
				fliper.setOutAnimation(leftOutAnimation);
				fliper.showNext();
				
				//update the dot
				guideDotLayout.getChildAt(fliper.getDisplayedChild()).setSelected(true);
				guideDotLayout.getChildAt(fliper.getDisplayedChild() - 1).setSelected(false);
				return true;
			}
			// On the last page the forward swipe changes nothing and false is returned.
			fliper.stopFlipping();
		} else if (e1.getX() - e2.getX() < -120) {
			// A left-to-right swipe goes back unless page 0 is shown; after showPrevious the dot
			// just right of the new index is cleared.
			if (fliper.getDisplayedChild() != 0) {
				fliper.setInAnimation(leftInAnimation);
				fliper.setOutAnimation(rightOutAnimation);
				fliper.showPrevious();
				
				//update the dot
				guideDotLayout.getChildAt(fliper.getDisplayedChild() + 1).setSelected(false);
				guideDotLayout.getChildAt(fliper.getDisplayedChild()).setSelected(true);
				return true;
			}

			fliper.stopFlipping();
		}

		return false;
	}
}
