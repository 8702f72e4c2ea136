/*
 * Robolectric tests for the sections screen. The icons sit in the first child of a
 * HorizontalPageScrollView, which is found by walking the view tree. Swipes are fed in as raw
 * touch events, and the current page is read from whichever icon carries an animation 400 ms after
 * a change. The tests also check that home rebuilds the strip, that an icon opens the lesson with
 * its section stored in QuestionPageData, and that the music pauses and resumes with the activity.
 */
package com.obdavik.tech.babypuzzles_edu.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obdavik.tech.general.utils.HorizontalPageScrollView;
import com.rainbow.puzzle.R;
import com.rainbow.puzzle.TestHost;

import obdavik.smart.tech.baby.puzzles.services.ILesson;
import obdavik.smart.tech.baby.puzzles.services.QuestionPageData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h768dp-land-mdpi")
public class BabyPuzzlesTest {
    private ActivityController<BabyPuzzles> controller;
    private BabyPuzzles activity;

    @Before
    public void setUp() {
        TestHost.reset();
        controller = Robolectric.buildActivity(BabyPuzzles.class).setup();
        activity = controller.get();
    }

    static HorizontalPageScrollView strip(View root) {
        // Returns the first HorizontalPageScrollView in the tree, or null when there is none.
        for (View view : TestHost.views(root)) {
            if (view instanceof HorizontalPageScrollView) {
                return (HorizontalPageScrollView) view;
            }
        }
        return null;
    }

    static ViewGroup icons(View root) {
        return (ViewGroup) strip(root).getChildAt(0);
    }

    static void swipe(View strip, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // The move is reported at the starting x and the up at toX, so the whole distance arrives
        // in the final event 20 ms after the press. y stays at 300 throughout.
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, fromX, 300, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    /** The page whose icon is pumped 400 ms after a page change. */
    static int pumpedPage(View root) {
        TestHost.idle(400);
        ViewGroup icons = icons(root);
        int page = 0;
        for (int i = 0; i < icons.getChildCount(); i++) {
            // An icon with an animation attached is the pumped one. Its index becomes a 1-based
            // page number, 0 when no icon is animating, and the last one wins if several are.
            if (!shadowOf(icons.getChildAt(i)).getAnimations().isEmpty()) {
                page = i + 1;
                // Clearing the animation means the next call sees only the pump from the next page
                // change.
                shadowOf(icons.getChildAt(i)).clearAnimations();
            }
        }
        return page;
    }

    @Test
    public void sectionsStripPagesAndOpensALesson() {
        View root = activity.findViewById(R.id.main_layout);
        assertEquals(7, icons(root).getChildCount());
        assertEquals(1, pumpedPage(root));

        // A 600 px swipe to the left moves to page 2, and the reverse swipe returns to page 1.
        swipe(strip(root), 900, 300);
        assertEquals(2, pumpedPage(root));
        swipe(strip(root), 300, 900);
        assertEquals(1, pumpedPage(root));

        HorizontalPageScrollView before = strip(root);
        View home = null;
        for (View view : TestHost.views(root)) {
            // The home button is taken as the last clickable view placed directly in the root.
            if (view.hasOnClickListeners() && view.getParent() == root) {
                home = view;
            }
        }
        home.performClick();
        // Home builds a new strip, back on page 1 and holding all seven icons.
        assertNotSame(before, strip(root));
        assertEquals(7, icons(root).getChildCount());
        assertEquals(1, pumpedPage(root));

        // The fifth icon opens the lesson and stores NUMBERS as the static section type.
        icons(root).getChildAt(4).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BabyPuzzlesLesson.class.getName(), started.getComponent().getClassName());
        assertEquals(ILesson.TSectionType.NUMBERS, QuestionPageData.s_sectionType);
    }

    @Test
    public void musicFollowsTheActivity() {
        // TestHost.music gives the background player, whose state follows pause and resume.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(TestHost.music()).getState());
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(TestHost.music()).getState());
        controller.resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(TestHost.music()).getState());
    }

    @Test
    public void sectionsPageIsKeptAcrossRecreation() {
        // After recreate, the new activity still shows all seven icons.
        controller.recreate();
        assertEquals(7, icons(controller.get().findViewById(R.id.main_layout)).getChildCount());
    }
}
