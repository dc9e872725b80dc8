/*
 * Static pass-throughs from the game to AnalyticsControl. init hands over the activity, two
 * service keys and a server URL; each lifecycle method forwards to the matching call;
 * getUserDistinctId returns the id AnalyticsControl reports.
 */
package com.zenbevio.csharp;

import android.app.Activity;

import com.plugin.analytics.AnalyticsControl;

/**
 * Hands the game's analytics start-up and lifecycle to the analytics service.
 */
public class AnalyticsBridge {
    /**
     * The keys and URL are passed on unchanged and are not checked here.
     */
    public static void init(Activity activity, String flurryKey, String thinkingKey, String serverUrl) {
        AnalyticsControl.init(activity, flurryKey, thinkingKey, serverUrl);
    }

    public static void onStart() {
        AnalyticsControl.onStart();
    }

    public static void onResume() {
        AnalyticsControl.onResume();
    }

    public static void onPause() {
        AnalyticsControl.onPause();
    }

    public static void onStop() {
        AnalyticsControl.onStop();
    }

    public static void onDestroy() {
        AnalyticsControl.onDestroy();
    }

    public static String getUserDistinctId() {
        return AnalyticsControl.getDistinctId();
    }
}
