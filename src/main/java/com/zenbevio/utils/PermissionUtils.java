/*
 * Asks for the runtime notification permission through the game activity held by TLFSDKHelper, and
 * reports whether the app may post notifications. The request is skipped when there is no game
 * activity, below API 33 where no runtime grant exists, or when the permission is already granted.
 * The answer reaches the game activity's onRequestPermissionsResult with code 1001.
 */
package com.zenbevio.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.zenbevio.csharp.TLFSDKHelper;

/**
 * The notification permission and switch.
 */
public class PermissionUtils {
    public static final int REQUEST_NOTIFICATIONS = 1001;

    /** Asks for POST_NOTIFICATIONS through the game activity on API 33 and above. */
    public static void requestNotificationPermissions() {
        Activity activity = TLFSDKHelper.getInstance().getGameActivity();
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATIONS);
        }
    }

    public static boolean isNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
