// Stand-in for the maker's base library (called members only): a named SharedPreferences file.
package com.plugins.lib.base;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    private final SharedPreferences prefs;

    public SharedPreferencesUtils(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String get(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /** The caller commits or applies the returned editor. */
    public SharedPreferences.Editor put(String key, String value) {
        return prefs.edit().putString(key, value);
    }
}
