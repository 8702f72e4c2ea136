/*
 * Checks page changes of a three-page HorizontalPageScrollView. The strip reports each change to
 * pages::add as a 1-based page number. Swipes are fed straight to its touch handler, and the
 * scroll methods are called directly.
 */
package com.obdavik.tech.general.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HorizontalPageScrollViewTest {
    /**
     * Every page number the strip reports, in order.
     */
    private final List<Integer> pages = new ArrayList<>();
    private HorizontalPageScrollView strip;

    /** A finger that moves from fromX to toX and lifts; answers what the strip's touch handler returned. */
    private boolean swipe(float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        strip.onTouch(strip, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        strip.onTouch(strip, MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, fromX, 10, 0));
        return strip.onTouch(strip, MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void stopsAtTheFirstAndLastPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        strip = new HorizontalPageScrollView(activity, pages::add, 3, 200);

        // A rightward swipe on the first page returns false and reports nothing.
        assertFalse(swipe(100, 400)); // back from the first page
        assertTrue(pages.isEmpty());
        assertTrue(swipe(400, 100));
        assertTrue(swipe(400, 100));
        // The third leftward swipe would pass page 3, the last, so it returns false; the list
        // stays 2, 3.
        assertFalse(swipe(400, 100)); // on past the last page
        assertEquals(Arrays.asList(2, 3), pages);
        assertTrue(swipe(100, 400));
        assertEquals(Arrays.asList(2, 3, 2), pages);
        long now = SystemClock.uptimeMillis();
        // Down and up at the same x with no move reports the current page, 2, again.
        strip.onTouch(strip, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
        strip.onTouch(strip, MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 50, 10, 0));
        assertEquals(Arrays.asList(2, 3, 2, 2), pages); // a tap stays on its page

        // From page 2, next gives 3, next again gives 1, and previous from 1 gives 3; the scroll
        // methods wrap round where swipes stop.
        strip.scrollToNextPage();
        strip.scrollToNextPage();
        strip.scrollToPreviosPage();
        assertEquals(Arrays.asList(2, 3, 2, 2, 3, 1, 3), pages);
    }
}
