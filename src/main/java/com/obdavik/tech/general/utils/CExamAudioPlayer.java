/*
 * Plays game sound effects and spoken feedback from raw resources, with the spoken clips resolved
 * by name through LanguageService. Most public methods queue playback with a Handler on the
 * calling thread's looper, so the sound starts after the current message finishes rather than on
 * another thread. A static mute flag, shared by all instances, is checked before any player is
 * created. Each player releases itself when its clip completes.
 */
package com.obdavik.tech.general.utils;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import com.rainbow.puzzle.R;

public class CExamAudioPlayer {
    /**
     * Static and overwritten by every playRawAudioFile call, so it refers only to the most
     * recently created player.
     */
    private static MediaPlayer m_mediaPlayer;
    private static RandomService s_RandomService = new RandomService();
    private static boolean s_soundIsTurnedOff = false;

    MediaPlayer m_applause = null;

    private Context m_context;

    private LanguageService m_languageService;

    /**
     * Names, not resource ids; randomlySelectCorrectAnswerFile maps one of them through
     * LanguageService.audio at play time.
     */
    private String[] m_correctAnswerAudioFiles = {
            new String("well_done"),
            new String("awesome") ,
            new String("excellent") ,
            new String("great") ,
            new String("fantastic") ,
            new String("super_v") ,
            new String("correct") ,
            new String("remarkable") ,
            new String("marvelous")
    };
    MediaPlayer m_correctAnswerAudio = null;


    private String[] m_incorrectAnswerAudioFiles = {
            new String("not_like_this") ,
            new String("no_no_no") ,
            new String("try_again") ,
            new String("try_once_more")
    };

    public CExamAudioPlayer(Activity context, LanguageService languageService) {
        m_context = context;
        m_languageService = languageService;
    }

    public void playCardFlip() {
        playRawAudioInNewThread(R.raw.camera_shutter_take_picture_03);
    }

    public void playCorrectDrop() {
        playRawAudioInNewThread(R.raw.correct_drop);
    }

    public void playFirstQuestionStart() {
        playRawAudioInNewThread(R.raw.bell_01);
    }

    public MediaPlayer playIncorrectBeep() {
        return playRawAudioFile(R.raw.cartoon_sounds_bong_spring_01);
    }

    public void playIncorrectAnswer() {
        playRawAudioInNewThread(randomlySelectIncorrectAnswerFile());
    }

    public Integer playCorrectAnswer() {
        // Returns 0 when muted; otherwise the chosen id is returned at once, before the posted
        // playback runs, so a caller can for example time it with getRawFileLength.
        if (!isSoundOn()) { return 0; }
        final Integer correctAnswerFile = randomlySelectCorrectAnswerFile();
        Handler handler = new Handler();
        handler.post(new Runnable() {
                 @Override
                 public void run() {
                     m_correctAnswerAudio = playRawAudioFileLocally(correctAnswerFile);
                 }
             });

        return correctAnswerFile;
    }

    /**
     * Like playRawAudioFile, but it leaves the static player field alone and has no zero-id check;
     * the caller stores the result in its own field.
     */
    private MediaPlayer playRawAudioFileLocally(Integer audioFile) {
        if (s_soundIsTurnedOff)
            return null;

        final MediaPlayer mp = MediaPlayer.create(m_context, audioFile);
        if (mp==null) {
            return null;
        }

        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) { player.start(); }
        });

        // The player releases itself at completion, so a stored reference must not be used once
        // the clip has ended.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override public void onCompletion(MediaPlayer mp) {
                if (mp != null) {
                    mp.release();
                }
            }
        });
        return mp;
    }

    public void playBeep() {
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                MediaPlayer mp = playRawAudioFile(R.raw.beep_04);
                if (mp != null) {
                    // Volume is lowered right after creation, giving a quiet beep at 5% on both
                    // channels.
                    mp.setVolume(0.05f, 0.05f);
                }
            }
        };
        handler.post(r);
    }

    public void playApplause() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() { m_applause = playRawAudioFileLocally(R.raw.applause1); }
        });
    }

    public void playClickQuestionIcon() {
        playRawAudioInNewThread(R.raw.button_click_1);
    }

    public void playClickExit() {
        playRawAudioInNewThread(R.raw.button_click_5);
    }

    public void playCongrats() {
        playRawAudioInNewThread(m_languageService.audio("congrats"));
    }

    public void playClickSectionIcon() {
        playRawAudioInNewThread(R.raw.button_click_2);
    }

    public void playRotateSectionIcon() {
        playRawAudioInNewThread(R.raw.button_click_4);
    }

    public void playSimpleClickSound() {
        playRawAudioInNewThread(R.raw.button_click_1);
    }

    public void playTimeOutAlarm() {
        playRawAudioInNewThread(R.raw.time_out_alarm);
    }

    public static void turnSoundOn() {
        s_soundIsTurnedOff = false;
    }

    public static void turnSoundOff() {
        s_soundIsTurnedOff = true;
    }
    /**
     * Plays ids one after another: for {a, b, c} with delay 200, a starts, then after a's length
     * plus 200 ms the call repeats with {b, c}.
     */
    public void playRawAudioFiles(final Integer[] resIds, final long delay) {
        if (s_soundIsTurnedOff) {
            return;
        }

        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Mute is checked again at each step, so muting stops the rest of a running chain;
                // an empty array ends it.
                if (resIds.length == 0 || !isSoundOn()) { return; }

                MediaPlayer mp = playRawAudioFile(resIds[0]);

                if (resIds.length == 1) {
                    return;
                }

                final Integer[] remaining = new Integer[resIds.length - 1];
                for( int i = 1; i < resIds.length; i++ ) {
                    remaining[i - 1] = resIds[i];
                }

                // If a clip cannot be created, the remainder is queued at once with no wait.
                if (mp == null) { playRawAudioFiles(remaining, delay); }
                else {
                    // The rest follows delay ms after this file has finished.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() { playRawAudioFiles(remaining, delay); }
                    }, mp.getDuration() + delay);
                }
            }
        };
        handler.post(r);
    }

    public long getRawFileLength(Integer audioFile) {
        // Creates a throwaway player only to read its length in milliseconds, then releases it; id
        // 0 or a failed create gives 0.
        if (audioFile == 0) { return 0; }
        MediaPlayer mp = MediaPlayer.create(m_context, audioFile);
        if (mp==null) { return 0; }

        long duration = mp.getDuration();
        mp.release();

        return duration;
    }

    public MediaPlayer playRawAudioFile(Integer audioFile) {
        // An id of 0 returns null without creating a player.
        if (s_soundIsTurnedOff || audioFile == 0) {
            return null;
        }

        m_mediaPlayer = MediaPlayer.create(m_context, audioFile);
        if (m_mediaPlayer==null) {
            return null;
        }

        m_mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) { player.start(); }
        });

        m_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override public void onCompletion(MediaPlayer mp) {
                if (mp != null) {
                    mp.release();
                }
            }
        });
        return m_mediaPlayer;
    }

    /**
     * Posts to a Handler bound to the calling thread's looper, so it must be called on a looper
     * thread and plays after the current message.
     */
    void playRawAudioInNewThread(final Integer audioFile) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                playRawAudioFile(audioFile);
            }
        });
    }

    public static boolean isSoundOn() {
        return !s_soundIsTurnedOff;
    }

    private Integer randomlySelectCorrectAnswerFile() {
        // The index comes from RandomService.rand over 0 to length - 1 and is made non-negative
        // with Math.abs; LanguageService then turns the chosen name into an id.
        return m_languageService.audio(m_correctAnswerAudioFiles[Math.abs(RandomService.rand(0, m_correctAnswerAudioFiles.length - 1))]);
    }

    private Integer randomlySelectIncorrectAnswerFile() {
        return m_languageService.audio(m_incorrectAnswerAudioFiles[Math.abs(RandomService.rand(0, m_incorrectAnswerAudioFiles.length - 1))]);
    }
}
