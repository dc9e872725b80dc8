/*
 * Static helpers for the game that all use the activity stored by init: opening a URL, a random
 * per-install id and vibration. Every method dereferences sActivity, so init must run first or
 * they throw NullPointerException.
 */
package com.zenbevio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.plugins.lib.base.SharedPreferencesUtils;

import java.util.UUID;

/**
 * Native helpers that the game activity sets up at start.
 */
public class PSNative {
    private static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static void openURL(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        sActivity.startActivity(intent);
    }

    /** A random id made once per install and kept. */
    public static String getOpenUDID() {
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(sActivity, "ps_native");
        String id = prefs.get("open_udid", "");
        // The empty default marks the first call. The new UUID is stored, so later calls and
        // restarts return the same id while the app's data is kept.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            prefs.put("open_udid", id).commit();
        }
        return id;
    }

    public static void vibrate(int millisecond) {
        Vibrator vibrator = (Vibrator) sActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }
        // From API 26 the vibration is a one-shot effect at the device's default strength; older
        // versions pass the plain duration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(millisecond, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(millisecond);
        }
    }
}
