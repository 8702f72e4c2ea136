/*
 * Process-wide singleton that owns a looping background-music MediaPlayer, tells which build
 * flavour is installed from substrings of the package name, and answers device-locale checks. The
 * music on/off flag is static and readable without an instance. turnMusicOn and turnMusicOff keep
 * that flag in step with the player, while pauseMusic and stopMusic pause without changing it.
 */
package com.obdavik.tech.general.utils;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.TypedValue;

import com.rainbow.puzzle.R;

import java.util.Locale;

public class ApplicationUtils {
    private static ApplicationUtils m_instance;

    /**
     * The first caller's activity is kept for good; contexts passed on later calls are ignored.
     */
    public static ApplicationUtils instance(Activity context) {
        if (m_instance == null) {
            m_instance = new ApplicationUtils(context);
        }
        return m_instance;
    }

    private Activity m_context;
    private static boolean m_isMusicOn = true;
    private MediaPlayer m_bgMusic;
    private int m_bgMusicResource;


    private ApplicationUtils(Activity context) {
        m_context = context;
        // The resource name from strings is resolved to a raw audio id through LanguageService
        // before the player is built.
        m_bgMusicResource = LanguageService.audio(m_context, m_context.getResources().getString(R.string.bg_music));
        m_bgMusic = MediaPlayer.create(m_context, m_bgMusicResource);
    }

    public boolean isLiteVersion() {
        // Lite means none of the other three flavours matched; for example, a package containing
        // ".full" is pro, not lite.
        return !isProVersion() && !isAllInOneVersion() && !isAdsApk();
    }

    public boolean isProVersion() {
        return (m_context.getPackageName().toLowerCase().contains(".full"));
    }

    public boolean isAllInOneVersion() {
        return (m_context.getPackageName().toLowerCase().contains(".allin1"));
    }

    public boolean isAdsApk() {
        // Matches ".ads" anywhere or "_ads" at the end, both after lower-casing.
        return (m_context.getPackageName().toLowerCase().contains(".ads") || m_context.getPackageName().toLowerCase().endsWith("_ads"));
    }

    public static boolean isMusicOn() {
        return m_isMusicOn;
    }

    public boolean isEnglish() {
        return Locale.getDefault().getLanguage().equals("en");
    }

    public boolean isArabic() {
        return Locale.getDefault().getLanguage().equals("ar");
    }

    public boolean isKoreanLanguage() {
        return Locale.getDefault().getLanguage().equals("ko");
    }

    public boolean isGerman() {
        return Locale.getDefault().getLanguage().equals("de");
    }

    public boolean isJapanese() {
        return Locale.getDefault().getLanguage().equals("ja");
    }

    public boolean isTurkish() {
        return Locale.getDefault().getLanguage().equals("tr");
    }

    public boolean isPortoguese() {
        return Locale.getDefault().getLanguage().equals("pt");
    }

    public boolean isFrench() {
        return Locale.getDefault().getLanguage().equals("fr");
    }

    public boolean isItalian() {
        return Locale.getDefault().getLanguage().equals("it");
    }

    public boolean isSpanish() {
        return Locale.getDefault().getLanguage().equals("es");
    }

    public boolean isRussian() {
        return Locale.getDefault().getLanguage().equals("ru");
    }

    public boolean isDutch() {
        return Locale.getDefault().getLanguage().equals("nl");
    }

    public boolean isPolish() { return Locale.getDefault().getLanguage().equals("pl");
    }

    public boolean isBritish() {
        // Compares the whole locale string, so only exactly "en_GB" matches; a locale with a
        // script or variant suffix does not.
        return Locale.getDefault().toString().equals("en_GB");
    }

    public boolean isUSAEngish() {
        return Locale.getDefault().toString().equals("en_US");
    }

    public float getHighVolume() {
        TypedValue typedValue = new TypedValue();
        // Resolves references and reads the resource data as a float, so the resource must hold a
        // float value.
        m_context.getResources().getValue(R.dimen.high_volume, typedValue, true);
        return typedValue.getFloat();
    }

    public float getLowVolume() {
        TypedValue typedValue = new TypedValue();
        m_context.getResources().getValue(R.dimen.low_volume, typedValue, true);
        return typedValue.getFloat();
    }

    public void turnMusicOn(boolean volumeOn) {
        float volume = volumeOn? getHighVolume() : getLowVolume();
        m_bgMusic.setVolume(volume, volume);
        // Looping is set on every call, so a single start keeps the track repeating until it is
        // paused.
        m_bgMusic.setLooping(true);
        m_bgMusic.start();
        m_isMusicOn = true;
    }

    public void turnMusicOff() {
        m_isMusicOn = false;
        pauseMusic();
    }

    public void pauseMusic() {
        m_bgMusic.pause();
    }

    public void stopMusic() {
        m_bgMusic.pause();
    }

    public int GetMinutesSinceInstallation() {
        return GeneralServices.GetMinutesSinceFirstInstallation(m_context);
    }

    public static void startService(Activity context, Intent service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later the service is started in the foreground, which requires it to
            // call startForeground soon after starting.
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }
}
