/*
 * Static helpers shared by the tests. reset clears app singletons by reflection and sets up
 * Robolectric's media player so every source opens with a known length, and it records each
 * created player in players. played and music read those players back, and idle moves the main
 * looper's clock. drag calls a view's drag listener directly, and views flattens a hierarchy.
 * reset must run before the code under test creates players or singletons.
 */
package com.rainbow.puzzle;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obdavik.tech.general.utils.ApplicationUtils;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.LanguageService;

import obdavik.smart.tech.baby.puzzles.services.CApplicationController;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The host's part that Android gives the app and Robolectric does not: media, singletons, time, drags. */
public class TestHost {
    /**
     * Length of every sound except the background music, so code that waits for a sound to end has
     * a fixed 300 ms.
     */
    public static final int SOUND_MILLIS = 300;
    /**
     * Every MediaPlayer created since the last reset, in creation order; tests clear it to look
     * only at sounds started after a given point.
     */
    public static final List<MediaPlayer> players = new ArrayList<>();

    /** Call before each test: new singletons for the new application, and media that can be opened. */
    public static void reset() {
        // Nulling the singleton fields makes the next instance call build fresh objects for this
        // test's application; a field name that does not match fails reset with an AssertionError.
        setStatic(CApplicationController.class, "m_instance", null);
        setStatic(ApplicationUtils.class, "m_instance", null);
        setStatic(ApplicationUtils.class, "m_isMusicOn", true);
        setStatic(LanguageService.class, "m_instance", null);
        setStatic(CExamAudioPlayer.class, "s_soundIsTurnedOff", false);
        players.clear();
        // The host runs a property animation's frames at once and moves its clock on by the
        // animation's length; with the animator duration scale off, as a device's developer
        // setting can have it, animations end at once and the clock keeps to the app's timers.
        ValueAnimator.setDurationScale(0f);
        // Background music is given one hour so it never completes during a test; every other
        // source gets SOUND_MILLIS.
        final DataSource music = sound(R.raw.bg_music);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(
                ds.equals(music) ? 3_600_000 : SOUND_MILLIS, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** How a raw resource reaches the host's media player. */
    public static DataSource sound(int rawId) {
        // Gives the android.resource URI of a raw id in this package, the same form the media info
        // provider compares against.
        return DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + rawId);
    }

    /**
     * Runs the main-looper tasks that fall due within the given milliseconds and moves the clock
     * by that amount.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The raw ids of the sounds that were started, in the order their players were made. */
    public static List<Integer> played() {
        List<Integer> ids = new ArrayList<>();
        for (MediaPlayer player : players) {
            ShadowMediaPlayer shadow = shadowOf(player);
            // A player counts as played if it is playing now or has moved past position 0, so
            // short sounds that have already finished are still listed.
            if (shadow.isReallyPlaying() || shadow.getCurrentPositionRaw() > 0) {
                ids.add(shadow.getSourceResId());
            }
        }
        return ids;
    }

    /**
     * Returns the first player made from bg_music, or null if none has been created yet.
     */
    public static MediaPlayer music() {
        for (MediaPlayer player : players) {
            if (shadowOf(player).getSourceResId() == R.raw.bg_music) {
                return player;
            }
        }
        return null;
    }

    /** Delivers a drag event to the view's own listener, as Android's drag and drop would. */
    public static boolean drag(View target, int action, View dragged) {
        // The dragged view is passed as the event's local state, at position 10, 10.
        DragEvent event = DragEvent.obtain(action, 10f, 10f, 0f, 0f, 0, dragged, null, null, null, null, true);
        try {
            // Reads View's private listener holder and its drag-listener field; a view that never
            // had a listener set has no holder, and the call then ends in a NullPointerException.
            Field info = View.class.getDeclaredField("mListenerInfo");
            info.setAccessible(true);
            Object listeners = info.get(target);
            Field drag = listeners.getClass().getDeclaredField("mOnDragListener");
            drag.setAccessible(true);
            return ((View.OnDragListener) drag.get(listeners)).onDrag(target, event);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Every view under root, depth first. */
    public static List<View> views(View root) {
        // Puts the root first, then each child's subtree in child order.
        List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.addAll(views(group.getChildAt(i)));
            }
        }
        return all;
    }

    /**
     * Sets a private static field; a missing field becomes an AssertionError, so the test fails at
     * once.
     */
    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
