/*
 * Reports connectivity as a number the game can read, from ConnectivityManager's active network,
 * using the application context kept by init. Calling before init throws NullPointerException.
 */
package com.zenbevio.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the game how the device is connected.
 */
public class PSNetwork {
    private static Context sContext;

    public static void init(Activity activity) {
        sContext = activity.getApplicationContext();
    }

    /** 0: no connection, 1: Wi-Fi, 2: mobile data or another network. */
    public static int getInternetConnectionStatus() {
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected, such as one still connecting, counts as 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
