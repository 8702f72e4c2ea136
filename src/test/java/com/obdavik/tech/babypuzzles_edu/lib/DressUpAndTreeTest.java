/*
 * Robolectric tests for the two games opened from a lesson page: the princess dress-up dialog and
 * the tree game. The helpers find views by the drawable resource their backgrounds were created
 * from, start drags with a touch at (5, 5), and drop them through TestHost.drag. Private fields of
 * PrincessDressActivity are read with ReflectionHelpers, and withBackground is shared with the
 * other test classes.
 */
package com.obdavik.tech.babypuzzles_edu.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.princess_activities.lib.PrincessDressActivity;
import com.obdavik.tech.princess_activities.lib.PrincessDressActivity.TDressPart;
import com.rainbow.puzzle.R;
import com.rainbow.puzzle.TestHost;

import obdavik.smart.tech.baby.puzzles.services.ILesson.TSectionType;
import obdavik.smart.tech.baby.puzzles.services.QuestionPageData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h768dp-land-mdpi")
public class DressUpAndTreeTest {
    @Before
    public void setUp() {
        TestHost.reset();
    }

    static View withBackground(View root, int drawableId) {
        for (View view : TestHost.views(root)) {
            // Returns the first view in the tree whose background came from drawableId, or null
            // when there is none.
            if (view.getBackground() != null && shadowOf(view.getBackground()).getCreatedFromResId() == drawableId) {
                return view;
            }
        }
        return null;
    }

    static int shown(View view) {
        // 0 stands for no background, which lets the tests check that a place has been emptied.
        return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    /** The shelf image that shows a picture whose name starts with prefix. */
    private static View shelf(Dialog page, String prefix) {
        for (View view : TestHost.views(page.getWindow().getDecorView())) {
            // Shelf items carry an image index tag, and the resource entry name behind their image
            // tag is matched by prefix. If nothing matches, the test fails with the prefix named.
            if (view.getTag(R.string.imageIndexKey) != null && view.getResources()
                    .getResourceEntryName((Integer) view.getTag(R.string.imageResIdKey)).startsWith(prefix)) {
                return view;
            }
        }
        throw new AssertionError("no shelf for " + prefix);
    }

    @Test
    public void princessDressUp() {
        BabyPuzzlesLesson lesson = BabyPuzzlesLessonTest.start(TSectionType.COLORS);
        PrincessDressActivity dress = lesson.m_dressActivity;
        // Two raises on the crown make crn_3 the crown offered on the shelf. The shoes are set as
        // already worn, with index 1.
        dress.increaseDressPartIndex(TDressPart.CROWN);
        dress.increaseDressPartIndex(TDressPart.CROWN);
        dress.setDressPartRecentIndex(TDressPart.SHOES, 1); // worn in an earlier session
        withBackground(lesson.findViewById(R.id.question_layout), R.drawable.dress_puzzles).performClick();
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        Map<TDressPart, ImageView> places = ReflectionHelpers.getField(dress, "m_partsPlaceHolders");
        RelativeLayout main = ReflectionHelpers.getField(dress, "m_activityMainLayout");

        ImageView shoes = places.get(TDressPart.SHOES);
        assertEquals(R.drawable.sho_1, shown(shoes));
        touch(shoes);
        // Dropping the worn shoes back on their own place leaves them as they were.
        TestHost.drag(shoes, DragEvent.ACTION_DROP, shoes);
        assertEquals(R.drawable.sho_1, shown(shoes));
        assertEquals(1, dress.getDressPartRecentIndex(TDressPart.SHOES));

        View crown = shelf(page, "crn_");
        assertEquals(R.drawable.crn_3, shown(crown));
        touch(crown);
        TestHost.players.clear();
        // Putting the crown on its place wears crn_3, records index 3 and turns the shelf image to
        // crn_1. One sound is heard within 301 ms.
        TestHost.drag(places.get(TDressPart.CROWN), DragEvent.ACTION_DROP, crown);
        assertEquals(R.drawable.crn_3, shown(places.get(TDressPart.CROWN)));
        assertEquals(3, dress.getDressPartRecentIndex(TDressPart.CROWN));
        assertEquals(R.drawable.crn_1, shown(crown));
        TestHost.idle(301);
        assertEquals(1, TestHost.played().size());

        View glasses = shelf(page, "sun_");
        int views = main.getChildCount();
        // Each miss drops the glasses on the shoes' place, which adds one view to the main layout
        // for less than 2000 ms. On the third miss sun_1 appears on the glasses place, but after
        // the loop that place is empty again and the index stays 0.
        for (int miss = 1; miss <= 3; miss++) {
            touch(glasses);
            TestHost.drag(places.get(TDressPart.SHOES), DragEvent.ACTION_DROP, glasses);
            assertEquals(views + 1, main.getChildCount());
            assertEquals(miss == 3 ? R.drawable.sun_1 : 0, shown(places.get(TDressPart.GLASSES)));
            TestHost.idle(2000);
            assertEquals(views, main.getChildCount());
        }
        assertEquals(0, shown(places.get(TDressPart.GLASSES)));
        assertEquals(0, dress.getDressPartRecentIndex(TDressPart.GLASSES));

        ImageView worn = places.get(TDressPart.CROWN);
        touch(worn);
        // Dragging the worn crown onto the main layout takes it off, leaving index 0 and an empty
        // place.
        TestHost.drag(main, DragEvent.ACTION_DROP, worn);
        assertEquals(0, dress.getDressPartRecentIndex(TDressPart.CROWN));
        assertEquals(0, shown(worn));

        QuestionPageData data = BabyPuzzlesLessonTest.data(lesson);
        QuestionPageData.Question question = data.m_currentQuestion;
        // With this flag set, closing the dialog through its back button also loads a new question
        // object.
        data.m_loadQuestionAfterActivityFinish = true;
        withBackground(main, R.drawable.back).performClick();
        assertFalse(page.isShowing());
        assertNotSame(question, data.m_currentQuestion);
    }

    private static Dialog openTree(BabyPuzzlesLesson lesson) {
        withBackground(lesson.findViewById(R.id.question_layout), R.drawable.tree).performClick();
        TestHost.idle(7000); // objects have popped, the board is up and has said the target
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void treeGameRevealsAKidForEachRightObject() {
        BabyPuzzlesLesson lesson = BabyPuzzlesLessonTest.start(TSectionType.COLORS);
        Dialog page = openTree(lesson);
        View root = page.getWindow().getDecorView();
        // The target is whatever the first child of the border board shows. The right objects
        // share that drawable.
        int target = shown(((ViewGroup) withBackground(root, R.drawable.border)).getChildAt(0));
        List<View> right = new ArrayList<>();
        List<View> wrong = new ArrayList<>();
        for (View view : TestHost.views(root)) {
            // Every clickable view except the back button is an object, and the test expects three
            // right and eight wrong.
            if (view.hasOnClickListeners() && shown(view) != R.drawable.back) {
                (shown(view) == target ? right : wrong).add(view);
            }
        }
        assertEquals(3, right.size());
        assertEquals(8, wrong.size());

        TestHost.players.clear();
        // A wrong object only plays beep_04.
        wrong.get(0).performClick();
        TestHost.idle(10);
        assertEquals(Arrays.asList(R.raw.beep_04), TestHost.played());

        // The kids are revealed in this order, and each one starts away from its place.
        View[] kids = {withBackground(root, R.drawable.boy_4), withBackground(root, R.drawable.boy_2),
                withBackground(root, R.drawable.boy_3)};
        for (int i = 0; i < 3; i++) {
            assertTrue(kids[i].getTranslationX() != 0 || kids[i].getTranslationY() != 0);
            // Each right tap brings the next kid to translation 0 at once, while the dialog stays
            // open.
            right.get(i).performClick();
            TestHost.idle(10);
            assertEquals(0f, kids[i].getTranslationX(), 0f);
            assertEquals(0f, kids[i].getTranslationY(), 0f);
            assertTrue(page.isShowing());
        }
        // After the third kid, applause plays and the dialog closes within 2000 ms.
        TestHost.idle(2000);
        assertTrue(TestHost.played().contains(R.raw.applause1));
        assertFalse(page.isShowing());
    }

    @Test
    public void treeBackButtonCloses() {
        BabyPuzzlesLesson lesson = BabyPuzzlesLessonTest.start(TSectionType.ANIMALS);
        Dialog page = openTree(lesson);
        // The tree's back button closes the dialog straight away.
        withBackground(page.getWindow().getDecorView(), R.drawable.back).performClick();
        assertFalse(page.isShowing());
    }
}
