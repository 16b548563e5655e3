/*
 * Tests the guide screen's two launch paths. On the first launch it shows three pages with dots,
 * and its start button opens the main screen and finishes the guide. On a later launch it forwards
 * to the main screen at once, without showing the guide layout.
 */
package com.dg11185.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void firstLaunchShowsGuideAndStartOpensMain() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Three guide pages are expected in the flipper.
        assertEquals(3, ((ViewFlipper) guide.findViewById(R.id.guide_flipper)).getChildCount());
        assertTrue(guide.findViewById(R.id.guide_dots_layout).isShown());
        guide.findViewById(R.id.guide_start_btn).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The guide finishes itself so back does not return to it.
        assertTrue(guide.isFinishing());
        // Building from the guide's intent checks the main screen can start with what it was
        // given.
        assertNotNull(Robolectric.buildActivity(MainActivity.class, next).setup().get());
    }

    @Test
    public void laterLaunchForwardsToMain() {
        // The first launch is only run, so the second one counts as a later launch.
        Robolectric.buildActivity(GuideActivity.class).setup();
        ActivityController<GuideActivity> second = Robolectric.buildActivity(GuideActivity.class).setup();
        Intent next = shadowOf(second.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(second.get().isFinishing());
        // No guide views exist, so the forwarding path never set the guide layout.
        assertEquals(null, second.get().findViewById(R.id.guide_flipper));
    }
}
