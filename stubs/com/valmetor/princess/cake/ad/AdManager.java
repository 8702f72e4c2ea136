package com.valmetor.princess.cake.ad;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Stand-in for the ad SDK layer, which is not rebuilt here: it shows no splash ad and no banner,
 * so the callers go straight on with the game.
 */
public class AdManager {
    public static boolean debug = false;

    public interface AdCallback {
        void onAdShow();

        void onAdFailed();

        void onAdClicked();

        void onAdDismissed();
    }

    public interface DialogCallback {
        void OnDialogClosed();
    }

    public static void InitTTSdk(Activity activity) {
    }

    /**
     * Answers false: no splash ad is shown, so the caller starts the game itself.
     */
    public static boolean ShowSplashAd(Activity activity, RelativeLayout adParent, AdCallback callback) {
        return false;
    }

    public static void addBannerAndAdView(Activity activity, View content) {
    }

    public static void ShowPrivaceDialog(Activity activity, DialogCallback callback) {
        callback.OnDialogClosed();
    }

    public static void OnActivityResume(Activity activity) {
    }

    public static void OnActivityPause(Activity activity) {
    }

    public static void OnActivityDestory(Activity activity) {
    }
}
