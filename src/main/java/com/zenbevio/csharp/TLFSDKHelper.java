/*
 * Holds one shared helper that the game activity's lifecycle callbacks drive, forwarding each to
 * the ads, analytics and payment bridges. onActivityCreated must run first: it records the
 * activity weakly, initializes the native, network, analytics, payment, ads and notification
 * modules in turn, reads analytics keys from manifest metadata, and passes on the tag that
 * NotificationBuilder put in the launch intent. The later callbacks only relay start, resume,
 * pause, stop, destroy and activity results.
 */
package com.zenbevio.csharp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.plugins.lib.base.NotchUtils;
import com.zenbevio.utils.PSNative;
import com.zenbevio.utils.PSNetwork;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.ref.WeakReference;

public class TLFSDKHelper {
    private static TLFSDKHelper sInstance = null;
    public  static boolean s_isInitAds = false;
    /**
     * Weak so the helper does not keep the activity alive; getGameActivity returns null before
     * onActivityCreated runs or once the activity has been collected.
     */
    private WeakReference<Activity> reference;
    /**
     * Created lazily on first call; the second null check inside the class lock keeps two threads
     * that both saw null from each building an instance.
     */
    public static TLFSDKHelper getInstance() {
        if (sInstance == null) {
            synchronized (TLFSDKHelper.class) {
                if (sInstance == null) {
                    sInstance = new TLFSDKHelper();
                }
            }
        }
        return sInstance;
    }

    private TLFSDKHelper() {

    }

    public Class<?> getGameActivityClass() {
        return UnityPlayerActivity.class;
    }

    public Activity getGameActivity() {
        if(reference == null){
            return null;
        }
        return reference.get();
    }

    public void onAppCreated(Application application) {
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        reference = new WeakReference<>(activity);
        NotchUtils.useNotch(activity,true);
        NativeManager.init(activity);
        PSNative.init(activity);
        PSNetwork.init(activity);

        String flurryKey = "";
        String thinkingKey = "";
        String thinkingServerURL = "https://collect.analytics.example";
        // A key that is missing from the metadata, or metadata that is missing, keeps its
        // default.
        try {
            // Analytics keys come from the manifest's meta-data entries, and the analytics bridge
            // below is initialized with whatever values come out of this block.
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            flurryKey = appInfo.metaData.getString("flurry_key", flurryKey);
            thinkingKey = appInfo.metaData.getString("Thinking_key", thinkingKey);
            thinkingServerURL = appInfo.metaData.getString("Thinking_server_url", thinkingServerURL);
        } catch (Exception ex) {
        }
        System.out.println("获取的配置FlurryKey111  "+flurryKey+"  "+thinkingKey+"  "+thinkingServerURL);

        AnalyticsBridge.init(activity, flurryKey, thinkingKey, thinkingServerURL);
        GooglePayBridge.initPaySdk(activity);
        AdsBridge.init(activity);

        //Firebase云推送
        FirebaseNotification.init(activity);
        Notification.init(activity);

        //推送消息内容
        if(activity.getIntent() != null && activity.getIntent().hasExtra("tag")){
            // When the activity was opened by tapping a notification from NotificationBuilder,
            // this tag string, such as "1", goes to the push module, which the line above has
            // already initialized.
            Notification.setPushOpenValue(activity.getIntent().getStringExtra("tag"));
        }
    }

    public void onActivityStarted(Activity activity) {
        System.out.println("StartGame onActivityStarted");
        AdsBridge.onLifeCycleEvent(AdsBridge.EVENT_TYPE_START);
        AnalyticsBridge.onStart();
    }

    public void onActivityResumed(Activity activity) {
        AdsBridge.onLifeCycleEvent(AdsBridge.EVENT_TYPE_RESUME);
        AnalyticsBridge.onResume();
    }

    public void onActivityPaused(Activity activity) {
        AdsBridge.onLifeCycleEvent(AdsBridge.EVENT_TYPE_PAUSE);
        AnalyticsBridge.onPause();
    }

    public void onActivityStopped(Activity activity) {
        AdsBridge.onLifeCycleEvent(AdsBridge.EVENT_TYPE_STOP);
        AnalyticsBridge.onStop();
    }

    /**
     * Besides the lifecycle event, destroy also tears down the payment SDK.
     */
    public void onActivityDestroyed(Activity activity) {
        AdsBridge.onLifeCycleEvent(AdsBridge.EVENT_TYPE_DESTROY);
        GooglePayBridge.destroy();
        AnalyticsBridge.onDestroy();
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    /**
     * Every result is passed on whatever its request code, so the payment bridge receives results
     * started from any source.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GooglePayBridge.onActivityResult(requestCode, resultCode, data);
    }
}
