/*
 * Shows FireworksService on an empty layout and watches the layout's children. It expects one
 * sound, then nine bursts one after another, each a running frame animation, and only one on
 * screen at a time. At the end the layout must be empty. The listener records every addition, so
 * bursts that come and go between checks are still counted.
 */
package com.obdavik.tech.gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rainbow.puzzle.R;
import com.rainbow.puzzle.TestHost;

import obdavik.smart.tech.baby.puzzles.services.CApplicationController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h768dp-land-mdpi")
public class FireworksServiceTest {
    @Test
    public void nineFireworksOneAfterAnother() {
        TestHost.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout layout = new RelativeLayout(activity);
        activity.setContentView(layout);
        final List<View> bursts = new ArrayList<>();
        layout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                bursts.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });

        new FireworksService(activity, CApplicationController.instance(activity).m_languageService).Show(layout);
        // One ms lets Show's posted work run, so the sound and the first burst exist.
        TestHost.idle(1);
        assertEquals(Arrays.asList(R.raw.fireworks), TestHost.played());
        // Each round expects the burst count to equal its number with a single child on screen;
        // 300 ms of idling then swaps in the next burst, and after the ninth the same wait only
        // removes it.
        for (int burst = 1; burst <= 9; burst++) {
            assertEquals(burst, bursts.size());
            assertEquals(1, layout.getChildCount());
            assertTrue(((AnimationDrawable) layout.getChildAt(0).getBackground()).isRunning());
            TestHost.idle(300);
        }
        assertEquals(9, bursts.size());
        assertEquals(0, layout.getChildCount());
    }
}
