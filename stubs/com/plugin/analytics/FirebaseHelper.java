// Stand-in for the push service: registration is only logged, and the push switch is kept in
// SharedPreferences "push" under "enabled". Nothing is sent anywhere.
package com.plugin.analytics;

import android.content.Context;
import android.util.Log;

public class FirebaseHelper {
    private static final String TAG = "FirebaseHelper";
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
        Log.i(TAG, "registered " + appContext.getPackageName());
    }

    public static void setPushStatus(boolean enabled) {
        Log.i(TAG, "push " + enabled);
        if (context != null) {
            context.getSharedPreferences("push", Context.MODE_PRIVATE).edit().putBoolean("enabled", enabled).commit();
        }
    }
}
