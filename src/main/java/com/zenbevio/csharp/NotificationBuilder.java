/*
 * Builds and posts a single notification whose tap opens a given activity, choosing at
 * construction between the platform builder with a notification channel on Android O and later and
 * the compat builder before it. The setters each return this for chaining and write to whichever
 * builder exists, and showNotification must come last: it checks that notifications are enabled,
 * tags the intent, attaches it, optionally swaps in the custom small and big layouts, and posts
 * under id 0. A push type saved in shared preferences decides whether the custom layouts are used.
 */
package com.zenbevio.csharp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.plugins.lib.base.SharedPreferencesUtils;
import com.zenbevio.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationBuilder {
    /**
     * Context used for the permission check, the pending intent and the notification manager in
     * showNotification.
     */
    private Context mContext = null;
    /**
     * The constructor sets exactly one of these two builders, by SDK level. Each setter checks
     * both for null so it only touches the live one, and showNotification picks the same one by
     * the same SDK test.
     */
    private android.app.Notification.Builder mBuilder = null;
    private NotificationCompat.Builder mCompatBuilder = null;
    /**
     * Only set on O and later; showNotification registers it with the manager before each post
     * there.
     */
    private NotificationChannel mChannel = null;
    /**
     * isSound doubles as the channel id: 0 gives channel "0" at low importance with no sound, and
     * any other value, say 1, gives channel "1" at default importance with the system notification
     * sound. Because the system keeps a channel's settings from its first creation, each id keeps
     * the behavior it was first created with. Before O, a nonzero value only adds the default
     * sound.
     */
    public NotificationBuilder(Context context, int isSound) {
        this.mContext = context;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mCompatBuilder = new NotificationCompat.Builder(context);
            if(isSound != 0){
                mCompatBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
            }

            mCompatBuilder.setAutoCancel(true);//点击后让通知将消失
        }
        else {
            mBuilder = new android.app.Notification.Builder(context, isSound+"");
            mBuilder.setAutoCancel(true);//点击后让通知将消失
            mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
            if(isSound != 0){
                mChannel = new NotificationChannel(isSound+"", "notice", NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.enableLights(true);
                mChannel.setShowBadge(true);
                mChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, android.app.Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }else{
                mChannel = new NotificationChannel(isSound+"", "notice", NotificationManager.IMPORTANCE_LOW);
                mChannel.enableLights(true);
                mChannel.setShowBadge(true);
                mChannel.setSound(null, null);//这句代码设置为静音
            }
        }
    }
    public NotificationBuilder setIcon(int drawableId) {
        if (mCompatBuilder != null)
            mCompatBuilder.setSmallIcon(drawableId);
        if (mBuilder != null)
            mBuilder.setSmallIcon(drawableId);
        return this;
    }

    /**
     * Decodes the resource into a new bitmap on each call; the passed context, not mContext,
     * supplies the resources.
     */
    public NotificationBuilder setLargeIcon(Context context,int drawableId) {
        if (mCompatBuilder != null)
            mCompatBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), drawableId));
        if (mBuilder != null)
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), drawableId));
        return this;
    }
    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
     * value fails here rather than when the notification is posted.
     */
    public NotificationBuilder setColor(String color){
        if (mCompatBuilder != null)
            mCompatBuilder.setColor(Color.parseColor(color));
        if (mBuilder != null)
            mBuilder.setColor(Color.parseColor(color));
        return this;
    }


    public NotificationBuilder setContentTitle(String title) {
        if (mCompatBuilder != null)
            mCompatBuilder.setContentTitle(title);
        if (mBuilder != null)
            mBuilder.setContentTitle(title);
        return this;
    }

    public NotificationBuilder setContentText(String text) {
        if (mCompatBuilder != null)
            mCompatBuilder.setContentText(text);
        if (mBuilder != null)
            mBuilder.setContentText(text);
        return this;
    }

    /**
     * Returns without posting if the intent is null or the app's notifications are off. The tag is
     * added to the intent as a String extra, which TLFSDKHelper reads back.
     */
    public void showNotification(Intent targetIntent,int tag) {
        if (targetIntent == null) {
            return;
        }
        if (!PermissionUtils.isNotificationsEnabled(mContext)) {
            return; // 当前应用推送通知被关闭
        }
        targetIntent.putExtra("tag", String.valueOf(tag));

        // Request code 0 and notify id 0 are fixed, so each call replaces the notification
        // currently shown, and the pending intent takes this call's tag.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, targetIntent,  PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        //获取 通知管理器
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        List<Integer> notificationLayoutList = getLayouts();
        int layoutSmall = notificationLayoutList.get(0);
        int layoutBig = notificationLayoutList.get(1);

        if (notificationManager != null) {
            SharedPreferencesUtils sharedUtils = new SharedPreferencesUtils(mContext, "NoticePushType");
            // A missing preference reads as "2", so custom layouts apply by default.
            String pushType = sharedUtils.get("pushType", "2");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setContentIntent(pendingIntent);
                // Custom layouts replace the standard title and text only for push type "2" with
                // tag 1 or 2. For example, tag 3, or any tag when the saved type is "1", posts the
                // standard view built from the setters.
                if ((pushType.equals("2") && tag == 1) || (pushType.equals("2") && tag == 2)) {

                    // 自定义小布局
                    RemoteViews contentViewSmall = new RemoteViews(mContext.getPackageName(), layoutSmall);
                    mBuilder.setCustomContentView(contentViewSmall);

                    // 自定义大布局
                    RemoteViews contentViewBig = new RemoteViews(mContext.getPackageName(), layoutBig);
                    mBuilder.setCustomBigContentView(contentViewBig);
                }
                // On O and later a notification posted to a channel that was never created is not
                // shown, so the channel is created first; repeat calls with the same id leave the
                // existing channel in place.
                notificationManager.createNotificationChannel(mChannel);//先创建通知渠道
                notificationManager.notify(0, mBuilder.build());// 发起通知
            } else {
                mCompatBuilder.setContentIntent(pendingIntent);
                if ((pushType.equals("2") && tag == 1) || (pushType.equals("2") && tag == 2)) {

                    // 自定义小布局
                    RemoteViews contentViewSmall = new RemoteViews(mContext.getPackageName(), layoutSmall);
                    mCompatBuilder.setCustomContentView(contentViewSmall);

                    // 自定义大布局
                    RemoteViews contentViewBig = new RemoteViews(mContext.getPackageName(), layoutBig);
                    mCompatBuilder.setCustomBigContentView(contentViewBig);
                }
                notificationManager.notify(0, mCompatBuilder.build());// 发起通知
            }
        }
    }

    /**
     * The collapsed layout, then the expanded one.
     */
    private List<Integer> getLayouts() {
        // A new list on each call; showNotification reads it by position, so the add order below
        // must stay small then big.
        List<Integer> list = new ArrayList<>();
        int layoutId = R.layout.notification_small;
        int layoutIdBig = R.layout.notification_big;
        list.add(layoutId);
        list.add(layoutIdBig);
        return list;
    }
}
