// Stand-in for the analytics services: nothing is sent anywhere. It logs what it gets under the
// tag "AnalyticsControl" and keeps a per-install distinct id in SharedPreferences.
package com.plugin.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public class AnalyticsControl {
    private static final String TAG = "AnalyticsControl";
    private static Context context;

    public static void init(Activity activity, String flurryKey, String thinkingKey, String serverUrl) {
        context = activity.getApplicationContext();
        Log.i(TAG, "init flurry=" + flurryKey + " thinking=" + thinkingKey + " server=" + serverUrl);
    }

    public static void onStart() {
        Log.i(TAG, "onStart");
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void onStop() {
        Log.i(TAG, "onStop");
    }

    public static void onDestroy() {
        Log.i(TAG, "onDestroy");
    }

    public static synchronized String getDistinctId() {
        SharedPreferences prefs = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
        String id = prefs.getString("distinct_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("distinct_id", id).commit();
        }
        return id;
    }

    public static void sendThinkingDataEvent(String name, String properties) {
        Log.i(TAG, "event " + name + " " + properties);
    }

    public static void setUserProperties(JSONObject properties) {
        Log.i(TAG, "user " + properties);
    }
}
