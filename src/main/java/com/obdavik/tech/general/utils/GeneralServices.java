/*
 * Static diagnostic helpers that log used heap memory and timestamps under an empty tag, and count
 * the minutes since the app was first installed; addHelpPointer has an empty body.
 */
package com.obdavik.tech.general.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.util.Log;
import android.widget.RelativeLayout;

import java.util.Date;

public class GeneralServices {

    private static long getUsedMemorySize() {
        long freeSize = 0L;
        long totalSize = 0L;
        // Starts at -1, so a failure while reading the runtime is reported as -1 rather than 0.
        long usedSize = -1L;
        try {
            Runtime info = Runtime.getRuntime();
            freeSize = info.freeMemory();
            totalSize = info.totalMemory();
            // Used memory is the heap the runtime has claimed minus its free part, not the full
            // heap limit.
            usedSize = totalSize - freeSize;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return usedSize;
    }

    public static void reportMemoryUsage(String msg) {
        long memory = getUsedMemorySize();
        Log.i("", msg + " memory usage: " + memory);
    }

    public static void reportTimeStamp(String msg) {
        String timeStamp = getCurrentTimeStamp();

        // Logs only when a timestamp string is available; null skips the message.
        if (timeStamp != null) {
            Log.i("", msg + " timeStamp: " + timeStamp);
        }
    }

    public static void addHelpPointer(RelativeLayout layout,
                                      int lastRight,
                                      Point containerSize,
                                      Point containerRightBottom,
                                      long start,
                                      long duration,
                                      int repeat) {
    }

    public static int GetMinutesSinceFirstInstallation(Activity activity) {
        int minutes = 0;
        try {
            final PackageManager pm = activity.getPackageManager();
            PackageInfo m = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            long firstInstall = m.firstInstallTime;
            long now = (new Date()).getTime();
            // Milliseconds are turned into whole minutes by truncation: 3,659,000 ms since install
            // gives 60. A missing package leaves the result at 0.
            minutes = (int)((now - firstInstall)/1000 / 60);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return minutes;
    }


    private static String getCurrentTimeStamp() {
        return null;
    }
}
