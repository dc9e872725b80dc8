/*
 * Both delivery paths end in showNotice: the broadcast carries the tag as an int extra, and
 * AlarmService passes its job id instead. The notice uses fixed title and text resources, and its
 * intent opens the class TLFSDKHelper names as the game activity.
 */
package com.zenbevio.csharp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the local notice for the broadcast's "tag" (the alarm path below Android O).
 */
public class NoticeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without a tag extra falls back to tag 0.
        showNotice(context, intent.getIntExtra("tag", 0));
    }

    /** Posts the notice for a tag; tapping it opens the game activity. */
    static void showNotice(Context context, int tag) {
        Intent intent = new Intent(context, TLFSDKHelper.getInstance().getGameActivityClass());
        // This intent is built from a receiver or job service context, not an activity, so it
        // needs FLAG_ACTIVITY_NEW_TASK to start in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        new NotificationBuilder(context, 1)
                .setIcon(R.drawable.ic_stat_ic_notification)
                .setContentTitle(context.getString(R.string.notification_small_title))
                .setContentText(context.getString(R.string.notification_small_tips))
                .showNotification(intent, tag);
    }
}
