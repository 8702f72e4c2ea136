/*
 * Tests the reward pages a lesson shows between questions. One test checks that the fourth played
 * question opens a new dialog. The other starts each of three reward activities and drives it
 * through tapAndClose. tapAndClose relies on the BabyPuzzlesLessonTest helpers and on the latest
 * dialog being the reward page, so it must run right after StartActivity.
 */
package com.obdavik.tech.babypuzzles_edu.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.rainbow.puzzle.R;
import com.rainbow.puzzle.TestHost;

import obdavik.smart.tech.baby.puzzles.services.BalloonsPopActivity;
import obdavik.smart.tech.baby.puzzles.services.CApplicationController;
import obdavik.smart.tech.baby.puzzles.services.FaceBalloonsPopActivity;
import obdavik.smart.tech.baby.puzzles.services.ILesson.TSectionType;
import obdavik.smart.tech.baby.puzzles.services.QuestionPageData;
import obdavik.smart.tech.baby.puzzles.services.RocketActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h768dp-land-mdpi")
public class RewardPagesTest {
    @Before
    public void setUp() {
        TestHost.reset();
    }

    /**
     * Collects every view under the dialog's decor view that has a click listener; tapAndClose
     * compares this count with the number of items the page should offer.
     */
    static List<View> tappable(Dialog dialog) {
        List<View> items = new ArrayList<>();
        for (View view : TestHost.views(dialog.getWindow().getDecorView())) {
            if (view.hasOnClickListeners()) {
                items.add(view);
            }
        }
        return items;
    }

    /** Waits for the page's items, taps one, lets the page close by itself, and checks the lesson went on. */
    private void tapAndClose(BabyPuzzlesLesson lesson, int items, List<Integer> sounds) {
        QuestionPageData data = BabyPuzzlesLessonTest.data(lesson);
        QuestionPageData.Question question = data.m_currentQuestion;
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        ViewGroup content = page.findViewById(android.R.id.content);
        // The page's own layout is the last child of the content frame; the listener is set before
        // any idling so that items the page adds over time are all counted.
        ViewGroup layout = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        final int[] added = {0};
        layout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                added[0]++;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // Polls in 50 ms steps for at most 200 rounds, 10 seconds of host time, and stops as soon
        // as the expected number of items has been added; the assert after it fails if they never
        // all arrived.
        for (int wait = 0; wait < 200 && added[0] < items; wait++) {
            TestHost.idle(50);
        }
        assertEquals(items, added[0]);
        List<View> tappable = tappable(page);
        assertEquals(items, tappable.size());
        // Clearing the recorded players makes played().get(0) the sound started by this tap and
        // not an earlier one.
        TestHost.players.clear();
        tappable.get(0).performClick();
        TestHost.idle(1);
        assertTrue(sounds.contains(TestHost.played().get(0)));
        // 9000 ms gives the page time to close by itself; a replaced m_currentQuestion then shows
        // the lesson moved on, and a further 2000 ms lets the next picture appear.
        TestHost.idle(9000);
        assertFalse(page.isShowing());
        assertNotSame(question, data.m_currentQuestion);
        TestHost.idle(2000);
        assertNotNull(BabyPuzzlesLessonTest.picture(lesson));
    }

    @Test
    public void everyFourthQuestionShowsARewardPage() {
        BabyPuzzlesLesson lesson = BabyPuzzlesLessonTest.start(TSectionType.FRUITS);
        CApplicationController controller = CApplicationController.instance(lesson);
        // Three registered questions plus the one finishQuestion ends make four, the count that
        // must bring up a new dialog.
        for (int i = 0; i < 3; i++) {
            controller.registerQuestionPlayed();
        }
        Dialog before = ShadowDialog.getLatestDialog();
        BabyPuzzlesLessonTest.finishQuestion(lesson);
        assertEquals(4, controller.getPlayedQuestionsNumber());
        Dialog page = ShadowDialog.getLatestDialog();
        assertNotSame(before, page);
        assertTrue(page.isShowing());
        // After the reward page opens, the question number counts from 1 again.
        assertEquals(1, BabyPuzzlesLessonTest.data(lesson).getCurrentQuestionNumber());
    }

    @Test
    public void eachRewardPageReactsClosesAndHandsBack() {
        BabyPuzzlesLesson lesson = BabyPuzzlesLessonTest.start(TSectionType.NUMBERS);
        QuestionPageData data = BabyPuzzlesLessonTest.data(lesson);

        // Set before each start so that closing the page loads the next question, which
        // tapAndClose checks through m_currentQuestion.
        data.m_loadQuestionAfterActivityFinish = true;
        new BalloonsPopActivity(lesson, data).StartActivity();
        // Expected items are 9 here and 8 for the two pages after it; a rocket tap may play either
        // of two sounds.
        tapAndClose(lesson, 9, Arrays.asList(R.raw.balloon_pop));

        data.m_loadQuestionAfterActivityFinish = true;
        new FaceBalloonsPopActivity(lesson, data).StartActivity();
        tapAndClose(lesson, 8, Arrays.asList(R.raw.balloon_pop));

        data.m_loadQuestionAfterActivityFinish = true;
        new RocketActivity(lesson, data).StartActivity();
        tapAndClose(lesson, 8, Arrays.asList(R.raw.rocket_2, R.raw.rocket_3));
    }
}
