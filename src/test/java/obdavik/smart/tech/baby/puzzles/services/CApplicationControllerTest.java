/*
 * Exercises the progress and counter rules of the CApplicationController singleton. Each test gets
 * a fresh instance, built from a plain activity after TestHost.reset. The asserts trace how
 * finishing unlocks levels, trainings and questions. They also cover when the ad, rate-us and
 * share prompts are due, and how far a dress-part index can rise.
 */
package obdavik.smart.tech.baby.puzzles.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.rainbow.puzzle.TestHost;

import obdavik.smart.tech.baby.puzzles.services.CApplicationController.TDressPart;
import obdavik.smart.tech.baby.puzzles.services.ILesson.TSectionType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CApplicationControllerTest {
    private static final TSectionType ANIMALS = TSectionType.ANIMALS;
    private CApplicationController store;

    @Before
    public void setUp() {
        TestHost.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        store = CApplicationController.instance(activity);
    }

    @Test
    public void levelsTrainingsQuestionsAndLessons() {
        // Level 1 is open from the start; finishing level 3 and then level 1 opens level 4, while
        // other sections stay closed beyond level 1.
        assertTrue(store.isOpenLevel(ANIMALS, 1));
        assertFalse(store.isOpenLevel(ANIMALS, 2));
        store.finishLevel(ANIMALS, 3);
        store.finishLevel(ANIMALS, 1);
        assertTrue(store.isOpenLevel(ANIMALS, 4));
        assertFalse(store.isOpenLevel(TSectionType.COLORS, 2));
        // restartLevel on level 1 closes level 2 again.
        store.restartLevel(ANIMALS, 1);
        assertFalse(store.isOpenLevel(ANIMALS, 2));

        // Trainings follow the same rule inside a level: finishing 3 and then 1 opens 4 but not 5,
        // and level 2's trainings stay closed.
        store.finishTraining(ANIMALS, 1, 3);
        store.finishTraining(ANIMALS, 1, 1);
        assertTrue(store.isOpenTraining(ANIMALS, 1, 4));
        assertFalse(store.isOpenTraining(ANIMALS, 1, 5));
        assertFalse(store.isOpenTraining(ANIMALS, 2, 1));

        // finishQuestion opens question 2 of level 1, and closeQuestion closes it again.
        store.finishQuestion(ANIMALS, 1, 2, 3);
        assertTrue(store.isOpenQuestion(ANIMALS, 1, 2));
        store.closeQuestion(ANIMALS, 1, 2);
        assertFalse(store.isOpenQuestion(ANIMALS, 1, 2));

        store.finishLesson(ANIMALS);
        // Finishing the same lesson twice counts it only once.
        store.finishLesson(ANIMALS);
        assertEquals(1, store.getFinishedLessonsNumber());
        assertTrue(store.isLessonFinished(ANIMALS));
        assertTrue(store.areAllOpenedQuestionsFinished(ANIMALS));
    }

    @Test
    public void countersAndTheAdCountdown() {
        assertFalse(store.needToShowAd());
        // The ad becomes due from the fifth played question, is still due at the sixth, and
        // registerAdShow clears it.
        for (int question = 1; question <= 6; question++) {
            store.finishQuestion(ANIMALS, 1, question, 1);
            assertEquals(question >= 5, store.needToShowAd());
        }
        assertEquals(6, store.getPlayedQuestionsNumber());
        store.registerAdShow();
        assertFalse(store.needToShowAd());

        // After the six finishes above, the match count reads 5, and each
        // registerCorrectImageMatch adds one.
        assertEquals(5, store.getCorrectImageMatches());
        store.registerCorrectImageMatch();
        assertEquals(6, store.getCorrectImageMatches());

        assertEquals(1, store.getDressPartLatestIndex(TDressPart.SHOES));
        // The dress-part index starts at 1 and stops at 10: twelve increases give 10, not 13.
        for (int i = 0; i < 12; i++) {
            store.increaseDressPartIndex(TDressPart.SHOES);
        }
        assertEquals(10, store.getDressPartLatestIndex(TDressPart.SHOES));
        store.registerDressPartMatched(TDressPart.SHOES);
        assertTrue(store.isDressPartMatched(TDressPart.SHOES));
        assertFalse(store.isDressHelpNeeded());
    }

    @Test
    public void rateUsAndSharePopUpLimits() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The install time is set to now; rate-us is not due at first, becomes due after four
        // registered launches, and registerRateUsShow clears it.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .firstInstallTime = System.currentTimeMillis(); // installed today
        assertFalse(store.shallShowRateUs());
        for (int launch = 0; launch < 4; launch++) {
            store.registerLaunch();
        }
        assertEquals(4, store.getLaunchTimes());
        assertTrue(store.shallShowRateUs());
        store.registerRateUsShow();
        assertFalse(store.shallShowRateUs());

        // The share pop-up is allowed four times and refused the fifth time.
        for (int shown = 0; shown < 4; shown++) {
            assertTrue(store.showSharePopUp());
            store.registerSharePopUp();
        }
        assertFalse(store.showSharePopUp());
    }
}
