// Stand-in for the maker's base library (called members only): looks for hook frameworks.
package com.plugins.lib.base;

import android.app.Activity;
import android.content.pm.PackageManager;

public class HookInspect {
    private static final String[] PACKAGES = {
            "de.robv.android.xposed.installer", "org.lsposed.manager", "com.saurik.substrate", "io.va.exposed"
    };
    private static final String[] CLASSES = {
            "de.robv.android.xposed.XposedBridge", "com.saurik.substrate.MS"
    };

    public static boolean isHooked(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        for (String name : PACKAGES) {
            try {
                pm.getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        for (String name : CLASSES) {
            try {
                Class.forName(name);
                return true;
            } catch (ClassNotFoundException ignored) {
            }
        }
        return false;
    }
}
