/*
 * Robolectric tests that drive the matching lesson through its real views. open stores the section
 * before the activity is built. The helpers then find the tagged shadow images and the
 * Integer-tagged picture, and the tests tap or drag them through TestHost while advancing time
 * with TestHost.idle. DressUpAndTreeTest reuses these static helpers. data reads the private
 * m_data field by reflection to inspect the question state.
 */
package com.obdavik.tech.babypuzzles_edu.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdavik.tech.princess_activities.lib.PrincessDressActivity.TDressPart;
import com.rainbow.puzzle.R;
import com.rainbow.puzzle.TestHost;

import obdavik.smart.tech.baby.puzzles.services.CApplicationController;
import obdavik.smart.tech.baby.puzzles.services.ILesson.TSectionType;
import obdavik.smart.tech.baby.puzzles.services.QuestionPageData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The landscape 1280x768 dp medium-density configuration keeps the sizes measured below, such as
 * icon widths, tied to one screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h768dp-land-mdpi")
public class BabyPuzzlesLessonTest {
    @Before
    public void setUp() {
        TestHost.reset();
    }

    /** Opens the lesson as a section icon does and waits for its three shadows and first picture. */
    static ActivityController<BabyPuzzlesLesson> open(TSectionType section) {
        // The section is passed through a static, so it has to be set before buildActivity runs
        // setup.
        BabyPuzzlesLesson.setSectionType(section);
        ActivityController<BabyPuzzlesLesson> controller = Robolectric.buildActivity(BabyPuzzlesLesson.class).setup();
        // After a question ends, the same 2000 ms wait is what brings the next picture back, as
        // threeMatchesFinishTheQuestionAndLoadTheNext checks.
        TestHost.idle(2000);
        return controller;
    }

    static BabyPuzzlesLesson start(TSectionType section) {
        return open(section).get();
    }

    static List<ImageView> shadows(BabyPuzzlesLesson lesson) {
        List<ImageView> shadows = new ArrayList<>();
        for (View view : TestHost.views(lesson.findViewById(R.id.question_layout))) {
            // Shadows are recognised by layout alone: an image inside a LinearLayout that carries
            // a tag. That tag is what the picture's tag must equal to match.
            if (view.getParent() instanceof LinearLayout && view.getTag() != null) {
                shadows.add((ImageView) view);
            }
        }
        return shadows;
    }

    static ImageView picture(BabyPuzzlesLesson lesson) {
        ViewGroup page = lesson.findViewById(R.id.question_layout);
        for (int i = 0; i < page.getChildCount(); i++) {
            // Returns the first direct child of the page that is an ImageView tagged with an
            // Integer, or null while no picture is on the page.
            if (page.getChildAt(i) instanceof ImageView && page.getChildAt(i).getTag() instanceof Integer) {
                return (ImageView) page.getChildAt(i);
            }
        }
        return null;
    }

    static ImageView shadowFor(BabyPuzzlesLesson lesson, boolean matching) {
        Object shown = picture(lesson).getTag();
        for (ImageView shadow : shadows(lesson)) {
            // A shadow that already has a drawable was filled by an earlier match, so it is
            // skipped. With matching false, this finds an empty shadow whose tag differs from the
            // picture's. Returns null when none is left.
            if (shadow.getTag().equals(shown) == matching && shadow.getDrawable() == null) {
                return shadow;
            }
        }
        return null;
    }

    /** Taps the three matching shadows one after another. */
    static void finishQuestion(BabyPuzzlesLesson lesson) {
        // Three taps fill all three matching shadows. The 1300 ms between them is the same pause
        // the tests leave after each match for the next picture to come in.
        for (int match = 0; match < 3; match++) {
            shadowFor(lesson, true).performClick();
            TestHost.idle(1300);
        }
    }

    static QuestionPageData data(BabyPuzzlesLesson lesson) {
        try {
            // m_data is private, so it is read by reflection. A missing field surfaces as an
            // AssertionError that wraps the cause, instead of a checked exception.
            Field field = BabyPuzzlesLesson.class.getDeclaredField("m_data");
            field.setAccessible(true);
            return (QuestionPageData) field.get(lesson);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void threeMatchesFinishTheQuestionAndLoadTheNext() {
        BabyPuzzlesLesson lesson = start(TSectionType.COLORS);
        List<ImageView> shadows = shadows(lesson);
        // A fresh question shows exactly three shadows and one picture, all visible.
        assertEquals(3, shadows.size());
        for (ImageView shadow : shadows) {
            assertEquals(View.VISIBLE, shadow.getVisibility());
        }
        assertEquals(View.VISIBLE, picture(lesson).getVisibility());

        ImageView first = shadowFor(lesson, true);
        // Clearing the recorded players first makes played().get(0) the sound of this tap.
        TestHost.players.clear();
        first.performClick();
        TestHost.idle(1);
        assertNotNull(first.getDrawable());
        // Any one of these seven clips may follow a right match, so only membership is checked.
        List<Integer> stars = Arrays.asList(R.raw.success_playful_13, R.raw.cartoon_sounds_gliss_01,
                R.raw.cartoon_sounds_gliss_02, R.raw.right_answer_39653786, R.raw.right_answer_39653787,
                R.raw.right_answer_39653788, R.raw.right_answer_39653789);
        assertTrue(stars.contains(TestHost.played().get(0)));
        TestHost.idle(1300);

        ImageView second = shadowFor(lesson, true);
        // The second match uses a drop instead of a tap. drag returns whether the drop was
        // handled, and the shadow fills just as it does after a click.
        assertTrue(TestHost.drag(second, DragEvent.ACTION_DROP, picture(lesson)));
        assertNotNull(second.getDrawable());
        TestHost.idle(1300);

        CApplicationController controller = CApplicationController.instance(lesson);
        // isOpenQuestion for COLORS with 1, 1 becomes true only once the third match ends the
        // question.
        assertFalse(controller.isOpenQuestion(TSectionType.COLORS, 1, 1));
        shadowFor(lesson, true).performClick();
        TestHost.idle(1300);
        assertTrue(controller.isOpenQuestion(TSectionType.COLORS, 1, 1));
        assertEquals(1, controller.getPlayedQuestionsNumber());
        // The counter reads 5 in a fresh lesson, as wrongShadowOrNoDropKeepsThePicture shows, so
        // three matches give 8.
        assertEquals(8, controller.getCorrectImageMatches());
        assertEquals(2, data(lesson).getCurrentQuestionNumber());
        // The shadows are built anew for question 2, so the first shadow is a different view
        // object.
        assertNotSame(shadows.get(0), shadows(lesson).get(0));
        // Right after a question ends the page has no picture. It returns after the usual 2000 ms.
        assertNull(picture(lesson));
        TestHost.idle(2000);
        assertNotNull(picture(lesson));
    }

    @Test
    public void wrongShadowOrNoDropKeepsThePicture() {
        BabyPuzzlesLesson lesson = start(TSectionType.SHAPES);
        ImageView picture = picture(lesson);
        ImageView wrong = shadowFor(lesson, false);
        TestHost.players.clear();
        // A wrong tap plays only the bong clip, leaves the shadow empty and keeps the picture in
        // place.
        wrong.performClick();
        TestHost.idle(10);
        assertEquals(Arrays.asList(R.raw.cartoon_sounds_bong_spring_01), TestHost.played());
        assertNull(wrong.getDrawable());
        assertEquals(View.VISIBLE, picture.getVisibility());

        TestHost.players.clear();
        // A drop on the wrong shadow gives the same single bong.
        TestHost.drag(wrong, DragEvent.ACTION_DROP, picture);
        TestHost.idle(10);
        assertEquals(Arrays.asList(R.raw.cartoon_sounds_bong_spring_01), TestHost.played());

        long now = SystemClock.uptimeMillis();
        // Pressing the picture starts a drag, which hides the picture while it is carried.
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.INVISIBLE, picture.getVisibility());
        TestHost.players.clear();
        // The drag ends without a valid drop. The end event reaches both the page and the shadow,
        // yet only one bong is heard and the picture is shown again.
        TestHost.drag(lesson.findViewById(R.id.question_layout), DragEvent.ACTION_DRAG_ENDED, picture);
        TestHost.drag(wrong, DragEvent.ACTION_DRAG_ENDED, picture);
        TestHost.idle(10);
        assertEquals(Arrays.asList(R.raw.cartoon_sounds_bong_spring_01), TestHost.played());
        assertEquals(View.VISIBLE, picture.getVisibility());
        // Neither a wrong try nor an abandoned drag counts, so the counter keeps its starting 5.
        assertEquals(5, CApplicationController.instance(lesson).getCorrectImageMatches());
    }

    @Test
    public void backButtonClosesTheLesson() {
        ActivityController<BabyPuzzlesLesson> controller = open(TSectionType.FRUITS);
        ViewGroup page = controller.get().findViewById(R.id.question_layout);
        // The first child of the page is the back button, and tapping it finishes the activity.
        page.getChildAt(0).performClick();
        assertTrue(controller.get().isFinishing());
        // After destroy the page has no children and no background, so nothing from the lesson
        // stays attached to it.
        controller.pause().stop().destroy();
        assertEquals(0, page.getChildCount());
        assertNull(page.getBackground());
    }

    @Test
    public void leavingTheLessonMidStepGoesOnOnReturn() {
        BabyPuzzlesLesson.setSectionType(TSectionType.FRUITS);
        ActivityController<BabyPuzzlesLesson> controller = Robolectric.buildActivity(BabyPuzzlesLesson.class).setup();
        // The activity is stopped before its 2000 ms load delay runs, and that delay then passes
        // while it is stopped.
        BabyPuzzlesLesson lesson = controller.pause().stop().get();
        TestHost.idle(2000);
        // On return the three shadows are visible, so the load that fell due while stopped was not
        // lost.
        controller.restart().resume();
        TestHost.idle(10);
        assertEquals(3, shadows(lesson).size());
        for (ImageView shadow : shadows(lesson)) {
            assertEquals(View.VISIBLE, shadow.getVisibility());
        }
        ImageView picture = picture(lesson);
        Object first = picture.getTag();

        // One match is made, then the activity is stopped inside the 1300 ms pause before the next
        // picture.
        shadowFor(lesson, true).performClick();
        controller.pause().stop();
        TestHost.idle(1300);
        controller.restart().resume();
        TestHost.idle(10);
        // The same picture view now carries a different tag, so the step moved on to the next
        // picture after the return. A matching empty shadow is still left.
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertNotEquals(first, picture.getTag());
        assertNotNull(shadowFor(lesson, true));
    }

    @Test
    public void everySectionLoadsAQuestion() {
        // All seven sections are loaded in turn, each in a new activity that is finished before
        // the next one starts.
        TSectionType[] sections = {TSectionType.ANIMALS, TSectionType.LETTERS, TSectionType.COLORS,
                TSectionType.FRUITS, TSectionType.NUMBERS, TSectionType.SHAPES, TSectionType.VEGETABLES};
        for (TSectionType section : sections) {
            BabyPuzzlesLesson lesson = start(section);
            List<Object> tags = new ArrayList<>();
            for (ImageView shadow : shadows(lesson)) {
                assertNotNull(shadow.getBackground());
                tags.add(shadow.getTag());
            }
            // The section name serves as the failure message, so a broken section is named. Each
            // question must hold three shadows, one of them the picture's.
            assertEquals(section.name(), 3, tags.size());
            assertTrue(section.name(), tags.contains(picture(lesson).getTag()));
            lesson.finish();
        }
    }

    @Test
    public void excludedAnimalsAreNeverOffered() {
        BabyPuzzlesLesson lesson = start(TSectionType.ANIMALS);
        List<Integer> excluded = Arrays.asList(R.drawable.ani_54, R.drawable.ani_94, R.drawable.ani_112,
                R.drawable.ani_114, R.drawable.ani_118, R.drawable.ani_120, R.drawable.ani_132, R.drawable.ani_142,
                R.drawable.ani_144, R.drawable.ani_146, R.drawable.ani_148);
        QuestionPageData data = data(lesson);
        // Questions are random, so 400 are built through the inner Question constructor of the
        // lesson's own data, giving an excluded image many chances to show up.
        for (int i = 0; i < 400; i++) {
            for (Integer image : data.new Question().m_images) {
                assertFalse(excluded.contains(image));
            }
        }
    }

    @Test
    public void everyTenthMatchGivesADressPart() {
        BabyPuzzlesLesson lesson = start(TSectionType.VEGETABLES);
        CApplicationController controller = CApplicationController.instance(lesson);
        // The counter starts at 5, and four more make 9, so the next right tap is the tenth match.
        for (int i = 0; i < 4; i++) {
            controller.registerCorrectImageMatch();
        }
        // The latest index is summed over all dress parts, so the test can see that exactly one
        // part rose by one, whichever part was chosen.
        int before = 0;
        for (TDressPart part : TDressPart.values()) {
            before += lesson.m_dressActivity.getDressPartLatestIndex(part);
        }
        ViewGroup page = lesson.findViewById(R.id.question_layout);
        int views = page.getChildCount();
        List<View> old = TestHost.views(page);
        shadowFor(lesson, true).performClick();
        View gift = null;
        // The gift is the child that was not on the page before the tap. If several children were
        // new, the last one wins.
        for (int i = 0; i < page.getChildCount(); i++) {
            gift = old.contains(page.getChildAt(i)) ? gift : page.getChildAt(i);
        }
        TestHost.idle(1600); // flown to the dressing icon, at half its width
        View icon = DressUpAndTreeTest.withBackground(page, R.drawable.dress_puzzles);
        // Once its flight ends, the gift's scaled width must equal half the dressing icon's width,
        // within 1 px.
        assertEquals(icon.getLayoutParams().width / 2f, gift.getLayoutParams().width * gift.getScaleX(), 1f);
        int after = 0;
        for (TDressPart part : TDressPart.values()) {
            after += lesson.m_dressActivity.getDressPartLatestIndex(part);
        }
        assertEquals(before + 1, after);
        // The gift stays as one extra child, and 1700 ms later the page is back to its earlier
        // child count.
        assertEquals(views + 1, page.getChildCount());
        TestHost.idle(1700);
        assertEquals(views, page.getChildCount());

        for (TDressPart part : TDressPart.values()) {
            // Ten raises push every part up, then 9 more registered matches make the next tap the
            // twentieth. Each listed part reads 10 afterwards, so neither path carries an index
            // past 10.
            for (int i = 0; i < 10; i++) {
                lesson.m_dressActivity.increaseDressPartIndex(part);
            }
        }
        for (int i = 0; i < 9; i++) {
            controller.registerCorrectImageMatch();
        }
        shadowFor(lesson, true).performClick();
        for (TDressPart part : new TDressPart[] {TDressPart.CROWN, TDressPart.GLASSES, TDressPart.TROSERS,
                TDressPart.HAIR_WRAP, TDressPart.SHIRT, TDressPart.SHOES}) {
            assertEquals(10, lesson.m_dressActivity.getDressPartLatestIndex(part));
        }
    }

    @Test
    public void aPicturesNameAndSoundPlayOneAfterTheOther() {
        BabyPuzzlesLesson lesson = start(TSectionType.ANIMALS);
        // The extra 3000 ms lets the first picture's own sounds finish before recording starts.
        TestHost.idle(3000);
        // The name clip is looked up by its resource name, with no constant in R.
        int elephant = lesson.getResources().getIdentifier("elephant", "raw", lesson.getPackageName());
        TestHost.players.clear();
        lesson.playImageSounds(R.drawable.ani_2);
        TestHost.idle(1);
        assertEquals(Arrays.asList(elephant), TestHost.played());
        // The second clip starts 300 ms after the first clip's length. At 1 + SOUND_MILLIS + 298
        // ms it has not started, and one ms later it has.
        TestHost.idle(TestHost.SOUND_MILLIS + 300 - 2);
        assertEquals(Arrays.asList(elephant), TestHost.played());
        TestHost.idle(1);
        assertEquals(Arrays.asList(elephant, R.raw.elephant_sound), TestHost.played());
    }

    @Test
    public void aSoundThatCannotBeOpenedIsSkipped() {
        BabyPuzzlesLesson lesson = start(TSectionType.ANIMALS);
        TestHost.idle(3000);
        int elephant = lesson.getResources().getIdentifier("elephant", "raw", lesson.getPackageName());
        // The name clip is made to throw IOException when it is opened.
        ShadowMediaPlayer.addException(TestHost.sound(elephant), new IOException());
        TestHost.players.clear();
        lesson.playImageSounds(R.drawable.ani_2);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most five looper tasks are run, and the queue must drain with only elephant_sound
        // played. A clip that fails to open is therefore skipped without stalling the sequence.
        for (int i = 0; i < 5 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue(looper.isIdle());
        assertEquals(Arrays.asList(R.raw.elephant_sound), TestHost.played());
    }
}
