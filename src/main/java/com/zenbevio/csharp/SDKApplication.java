/*
 * At process start, TLFSDKHelper sets itself up with the application, then one lifecycle listener
 * is registered for every activity. Each callback forwards to the TLFSDKHelper method of the same
 * name only when the activity is an instance of the helper's game activity class. Other
 * activities, such as the sign-in screen, are never reported.
 */
package com.zenbevio.csharp;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The plug-in's start: hands the game activity's lifecycle to TLFSDKHelper.
 */
public class SDKApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // helper is captured by the listener, so getInstance runs once. onAppCreated runs before
        // registration, so the helper is set up before any activity callback reaches it.
        final TLFSDKHelper helper = TLFSDKHelper.getInstance();
        helper.onAppCreated(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            private boolean isGame(Activity activity) {
                // isInstance also accepts subclasses of the game activity class. The class is
                // fetched from the helper again on every callback.
                return helper.getGameActivityClass().isInstance(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (isGame(activity)) helper.onActivityCreated(activity, savedInstanceState);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (isGame(activity)) helper.onActivityStarted(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (isGame(activity)) helper.onActivityResumed(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (isGame(activity)) helper.onActivityPaused(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (isGame(activity)) helper.onActivityStopped(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                if (isGame(activity)) helper.onActivitySaveInstanceState(activity, outState);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (isGame(activity)) helper.onActivityDestroyed(activity);
            }
        });
    }
}
