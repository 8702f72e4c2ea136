/*
 * Robolectric tests for the start scene. setUp builds the activity from an explicit intent and
 * waits out its opening animation. Each test then finds a scene object by the drawable its
 * background was made from, taps it, and checks the recorded sounds, the running animations, the
 * started activities and the music and sound settings.
 */
package com.obdavik.tech.babypuzzles_edu.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.obdavik.tech.general.utils.ApplicationUtils;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.rainbow.puzzle.R;
import com.rainbow.puzzle.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h768dp-land-mdpi")
public class BabyPuzzlesMainTest {
    private BabyPuzzlesMain activity;
    private ViewGroup scene;

    @Before
    public void setUp() {
        TestHost.reset();
        Intent intent = new Intent().setClassName("com.rainbow.puzzle", BabyPuzzlesMain.class.getName());
        activity = Robolectric.buildActivity(BabyPuzzlesMain.class, intent).setup().get();
        scene = activity.findViewById(R.id.main_layout);
        TestHost.idle(6000); // the object tapped by itself after 1 s has finished
    }

    private View withBackground(int drawableId) {
        return DressUpAndTreeTest.withBackground(scene, drawableId);
    }

    @Test
    public void theSunAnimatesAndIsLockedUntilItsSoundEnds() {
        // The sun's background is an AnimationDrawable that starts on a tap, together with its
        // sound.
        View sun = withBackground(R.drawable.sun_animation);
        TestHost.players.clear();
        sun.performClick();
        TestHost.idle(1);
        assertTrue(((AnimationDrawable) sun.getBackground()).isRunning());
        assertEquals(Collections.singletonList(R.raw.emn_3_sound), TestHost.played());
        // A second tap while the sound is still playing does nothing. After SOUND_MILLIS more, the
        // sun answers again, so two recordings appear.
        sun.performClick();
        TestHost.idle(1);
        assertEquals(Collections.singletonList(R.raw.emn_3_sound), TestHost.played());
        TestHost.idle(TestHost.SOUND_MILLIS);
        sun.performClick();
        TestHost.idle(1);
        assertEquals(Arrays.asList(R.raw.emn_3_sound, R.raw.emn_3_sound), TestHost.played());
    }

    @Test
    public void flowersRaiseAnAnimalWithItsSound() {
        View flowers = withBackground(R.drawable.flowers);
        // The animal is the child drawn just below the flowers, so it stays hidden behind them
        // until it is raised.
        View animal = scene.getChildAt(scene.indexOfChild(flowers) - 1);
        TestHost.players.clear();
        flowers.performClick();
        // By 1600 ms the animal has moved up, shown by a negative translationY. 500 ms later it is
        // animating, and exactly one of the four animal sounds has played.
        TestHost.idle(1600);
        assertTrue(animal.getTranslationY() < 0);
        TestHost.idle(500);
        assertTrue(animal.getBackground() instanceof AnimationDrawable);
        assertEquals(1, TestHost.played().size());
        assertTrue(Arrays.asList(R.raw.cow_sound, R.raw.rabbit_sound, R.raw.girrafe_sound, R.raw.cat_sound)
                .contains(TestHost.played().get(0)));
    }

    @Test
    public void playOpensTheSections() {
        // Play starts BabyPuzzles and finishes this activity.
        withBackground(R.drawable.play_btn).performClick();
        assertEquals(BabyPuzzles.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void musicAndSoundButtonsSwitchTheirSetting() {
        View music = withBackground(R.drawable.music_on);
        // Each tap flips the stored music setting and swaps the button's background between
        // music_on and music_off. The second tap puts the setting back on.
        music.performClick();
        assertFalse(ApplicationUtils.isMusicOn());
        assertEquals(R.drawable.music_off, shadowOf(music.getBackground()).getCreatedFromResId());
        music.performClick();
        assertTrue(ApplicationUtils.isMusicOn());

        View sound = withBackground(R.drawable.sound_on);
        // The sound button works the same way, through CExamAudioPlayer.
        sound.performClick();
        assertFalse(CExamAudioPlayer.isSoundOn());
        assertEquals(R.drawable.sound_off, shadowOf(sound.getBackground()).getCreatedFromResId());
    }
}
