/*
 * Tests the swipe-back base activity through a minimal subclass. A simulated rightward drag from
 * the left edge, sent through the normal touch dispatch, must finish the screen. The same drag
 * must not finish a screen on which swiping was turned off.
 */
package com.dg11185.car;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Screens on BaseSwipeBackActivity show their getLayoutId() layout and close on a swipe from the left edge. */
@RunWith(RobolectricTestRunner.class)
public class SwipeBackTest {

    /**
     * The smallest subclass: it gives only a layout, here the main screen's.
     */
    public static class Screen extends BaseSwipeBackActivity {
        @Override
        public int getLayoutId() {
            return R.layout.activity_main;
        }
    }

    @Test
    public void swipeFromLeftEdgeClosesTheScreenUnlessTurnedOff() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // Shows the layout from getLayoutId ended up in the window.
        assertNotNull(screen.findViewById(R.id.main_tab_layout));
        swipe(screen);
        assertTrue(screen.isFinishing());

        Screen locked = Robolectric.buildActivity(Screen.class).setup().get();
        locked.setSwipeBackEnable(false);
        swipe(locked);
        assertFalse(locked.isFinishing());
    }

    private static void swipe(Screen screen) {
        // Events are dispatched on the decor's first child.
        View root = ((ViewGroup) screen.getWindow().getDecorView()).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // x = 2 lies within the left edge zone, so the drag helper can capture the content.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 200, 0));
        for (int i = 1; i <= 10; i++) {
            // Moves 20 px every 10 ms, from x 22 to 202, a rightward speed of about 2000 px/s, so
            // release counts as a fling.
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 2 + i * 20, 200, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 202, 200, 0));
        // Two seconds of looper time let the settle frames run to the finish.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }
}
