/*
 * Accepts analytics events through the constructor and two logEvent overloads, all with empty
 * bodies.
 */
package com.obdavik.tech.general.utils;

import android.app.Activity;

public class AnalyticsLogger {
    public AnalyticsLogger(Activity context) {}

    public void logEvent(String event) {
    }

    public void logEvent(String event, String app, String state) {
    }
}
