/*
 * Receives lifecycle codes from the game and forwards only resume and pause to AudioAdManager;
 * start, stop and destroy are accepted and ignored. init only sets TLFSDKHelper.s_isInitAds and
 * does not use the activity.
 */
package com.zenbevio.csharp;

import android.app.Activity;

import com.plugin.csharp.AudioAdManager;

/**
 * Hands the game activity's lifecycle to the ad service.
 */
public class AdsBridge {
    /**
     * Callers pass these codes to onLifeCycleEvent; any other value is ignored.
     */
    public static final int EVENT_TYPE_START = 0;
    public static final int EVENT_TYPE_RESUME = 1;
    public static final int EVENT_TYPE_PAUSE = 2;
    public static final int EVENT_TYPE_STOP = 3;
    public static final int EVENT_TYPE_DESTROY = 4;

    public static void init(Activity activity) {
        TLFSDKHelper.s_isInitAds = true;
    }

    public static void onLifeCycleEvent(int type) {
        if (type == EVENT_TYPE_RESUME) {
            AudioAdManager.onResume();
        } else if (type == EVENT_TYPE_PAUSE) {
            AudioAdManager.onPause();
        }
    }
}
