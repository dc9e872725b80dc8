/*
 * Hands FirebaseHelper the application context rather than the activity, so no activity reference
 * is passed on.
 */
package com.zenbevio.csharp;

import android.app.Activity;

import com.plugin.analytics.FirebaseHelper;

/**
 * Registers the app with the push service.
 */
public class FirebaseNotification {
    public static void init(Activity activity) {
        FirebaseHelper.init(activity.getApplicationContext());
    }
}
