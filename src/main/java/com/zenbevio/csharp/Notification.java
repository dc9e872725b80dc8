/*
 * Schedules and cancels delayed local notifications, each keyed by an integer tag given as a
 * string. On API 26 and higher it uses a JobScheduler job aimed at AlarmService; below that it
 * uses an AlarmManager broadcast to NoticeReceiver. init must supply ctxt before setNotice,
 * closeNotic or the push-status methods run. The class also holds a push-open value that other
 * code sets and reads, and it can send the user to the system notification settings.
 */
package com.zenbevio.csharp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.plugin.analytics.FirebaseHelper;
import com.safedk.android.utils.Logger;
import com.zenbevio.utils.PermissionUtils;

public class Notification {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000, which fits in a long.
     */
    public static final long NOTICE_DELAY = 24 * 3600 * 1000;

    public static Context ctxt = null;
    /**
     * Stays "-1" until setPushOpenValue is called.
     */
    public static String pushOpenValue = "-1";

    public static void init(Context context) {
        ctxt = context;
    }

    public static void setNotice(String t, String tag) {
        PermissionUtils.requestNotificationPermissions();
        // Tags must be numeric strings, otherwise parseInt throws. The old schedule for the tag is
        // cleared before the new one is set.
        clear(ctxt, Integer.parseInt(tag));
        openNotice(ctxt, t, tag);
    }

    public static void resetNotic(Context c, String t, String tag) {
        openNotice(c, t, tag);
    }

    public static void closeNotic(String tag) {
        clear(ctxt, Integer.parseInt(tag));
    }

    public static void openNotice(Context c, String t, String tag) {
        if (c == null) return;

        // t is in seconds and the multiply is done in int. For example, "3600" gives 3,600,000 ms.
        // Values above 2,147,483 seconds don't fit.
        int delayMs = Integer.parseInt(t) * 1000;
        int iTag = Integer.parseInt(tag);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobScheduler jobScheduler =
                    (JobScheduler) c.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler == null) {
                return;
            }
            // Cancelling the same id first keeps at most one pending job per tag.
            jobScheduler.cancel(iTag);

            JobInfo.Builder builder =
                    new JobInfo.Builder(
                            iTag, new ComponentName(c.getPackageName(), AlarmService.class.getName()));
            // 需要延迟执行
            builder.setMinimumLatency(delayMs);
            // 最大延迟执行时间
            builder.setOverrideDeadline(delayMs);
            jobScheduler.schedule(builder.build());
        } else {
            AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
            if (am == null) {
                return;
            }

            Intent intent = new Intent(c, NoticeReceiver.class);
            intent.putExtra("tag", iTag);
            PendingIntent pi =
                    PendingIntent.getBroadcast(c, iTag, intent, PendingIntent.FLAG_IMMUTABLE);

            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, pi);
        }
    }

    private static void clear(Context c, int tag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobScheduler jobScheduler =
                    (JobScheduler) c.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                jobScheduler.cancel(tag);
            }
        } else {
            AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
            if (am == null) {
                return;
            }
            // 清除旧的定时任务
            Intent intent = new Intent(c, NoticeReceiver.class);
            intent.putExtra("tag", tag);
            PendingIntent pi =
                    PendingIntent.getBroadcast(
                            c, tag, intent, PendingIntent.FLAG_IMMUTABLE);
            if (pi != null) {
                am.cancel(pi);
            }
        }
    }

    public static String getPushOpenValue() {
        return pushOpenValue;
    }

    public static void setPushOpenValue(String v) {
        pushOpenValue = v;
    }

    public static boolean getPushStatus() {
        try {
            NotificationManagerCompat notification = NotificationManagerCompat.from(ctxt);
            return notification.areNotificationsEnabled();
        } catch (Exception e) {
            // Falls back to true when the check throws, for example when ctxt is still null.
            return true;
        }
    }

    public static void setPushStatus(boolean isEnabled) {
        FirebaseHelper.setPushStatus(isEnabled);

        // The settings page opens only when enabling while system notifications are off. The
        // package is passed under both the platform extra key and the older app_package and
        // app_uid keys.
        if (isEnabled && !getPushStatus()) {
            try {
                Intent localIntent = new Intent();
                localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS"); // 直接跳转到应用通知设置的代码：
                localIntent.putExtra("android.provider.extra.APP_PACKAGE", ctxt.getPackageName());
                localIntent.putExtra("android.provider.extra.CHANNEL_ID", ctxt.getApplicationInfo().uid);
                localIntent.putExtra("app_package", ctxt.getPackageName());
                localIntent.putExtra("app_uid", ctxt.getApplicationInfo().uid);
                startActivityWithLog(ctxt, localIntent);
            } catch (Exception e) {
                e.printStackTrace();

                // If the notification-settings screen can't be opened, the general app details
                // page is opened instead.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", ctxt.getPackageName(), null);
                intent.setData(uri);
                startActivityWithLog(ctxt, intent);
            }
        }
    }

    public static void startActivityWithLog(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
