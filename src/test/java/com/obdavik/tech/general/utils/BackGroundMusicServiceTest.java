/*
 * Drives a BackGroundMusicService subclass through its start-command actions and checks the shadow
 * media player's state and volume after each one. TestHost.reset must come first so that the
 * player made at create is recorded and TestHost.music can find it.
 */
package com.obdavik.tech.general.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rainbow.puzzle.R;
import com.rainbow.puzzle.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class BackGroundMusicServiceTest {
    /** A caller's service, as a library's user would write it. */
    public static class GameMusic extends BackGroundMusicService {
        @Override
        public int getMusicResource() {
            return R.raw.bg_music;
        }
    }

    @Test
    public void actionsControlTheLoopingTrack() {
        TestHost.reset();
        ServiceController<GameMusic> controller = Robolectric.buildService(GameMusic.class).create();
        GameMusic service = controller.get();
        ShadowMediaPlayer player = shadowOf(TestHost.music());
        assertTrue(TestHost.music().isLooping());

        service.onStartCommand(new Intent("game.turn_on"), 0, 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        service.onStartCommand(new Intent("game.low_volume"), 0, 2);
        assertEquals(0.3f, player.getLeftVolume(), 0.001f);
        service.onStartCommand(new Intent("game.high_volume"), 0, 3);
        assertEquals(1.0f, player.getLeftVolume(), 0.001f);
        service.onStartCommand(new Intent("game.turn_off"), 0, 4);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        // A null intent starts playback again even after turn_off paused it.
        service.onStartCommand(null, 0, 5);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        // exit makes the service stop itself, but the player reaches END only once destroy runs.
        service.onStartCommand(new Intent("game.exit"), 0, 6);
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }
}
