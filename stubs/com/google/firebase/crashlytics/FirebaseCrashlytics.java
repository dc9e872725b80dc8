// Stand-in for the crash-reporting service: keeps the user id, custom keys and recorded
// exceptions, and logs each under the tag "FirebaseCrashlytics". Nothing is sent anywhere.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private String userId;
    private final Map<String, Object> keys = new LinkedHashMap<>();
    private final List<Throwable> exceptions = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        // The instance needs no FirebaseApp here, while the real getInstance reads it from the
        // default FirebaseApp, which must already be initialized.
        return INSTANCE;
    }

    public synchronized void setUserId(String id) {
        userId = id;
        Log.i(TAG, "userId=" + id);
    }

    public void setCustomKey(String key, String value) {
        putKey(key, value);
    }

    public void setCustomKey(String key, boolean value) {
        putKey(key, value);
    }

    private synchronized void putKey(String key, Object value) {
        keys.put(key, value);
        Log.i(TAG, "key " + key + "=" + value);
    }

    public synchronized void recordException(Throwable throwable) {
        // Exceptions stay in memory and die with the process; Crashlytics stores non-fatals on
        // disk and sends them later.
        exceptions.add(throwable);
        Log.i(TAG, "exception " + exceptions.size(), throwable);
    }
}
