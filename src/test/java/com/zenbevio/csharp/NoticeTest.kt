/*
 * Follows a notice from Notification.setNotice through the JobScheduler job it schedules and
 * AlarmService running that job. It then checks the posted notification and the tap that
 * relaunches the game activity, whose push-open value then names the tag. It also covers
 * replacing, cancelling and resetting jobs by tag, the NoticeReceiver path, notifications turned
 * off, and the push switch kept in shared preferences. Jobs are run by hand through runJob.
 */
package com.zenbevio.csharp

import android.Manifest
import android.app.NotificationManager
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import com.unity3d.player.UnityPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NoticeTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * These are getters, so every read queries the current system services after the launch.
     */
    private val jobs get() = app.getSystemService(JobScheduler::class.java)!!.allPendingJobs
    private val manager get() = app.getSystemService(NotificationManager::class.java)!!
    private val notices get() = shadowOf(manager)

    @Before
    fun start() {
        // This resets the value the game reads back through getPushOpenValue before each launch.
        Notification.pushOpenValue = "-1" // a new process
        GameRun.start()
    }

    /** Runs the scheduled job as the system would. */
    private fun runJob(id: Int) {
        // JobParameters is built by reflection from the first declared constructor that takes an
        // int. The first int argument gets the job id, later ints get 0, booleans get false and
        // every other parameter gets null.
        val constructor = JobParameters::class.java.declaredConstructors.first { c -> c.parameterTypes.contains(Int::class.java) }
        var idSet = false
        val args = constructor.parameterTypes.map {
            when (it) {
                Int::class.java -> if (idSet) 0 else id.also { idSet = true }
                Boolean::class.java -> false
                else -> null
            }
        }
        // The service is created through Robolectric and onStartJob is called directly.
        val service = Robolectric.buildService(AlarmService::class.java).create().get()
        service.onStartJob(constructor.newInstance(*args.toTypedArray()) as JobParameters)
    }

    @Test
    fun scheduledNoticeIsPostedAndItsTapReachesTheGame() {
        assertEquals("-1", NativeManager.getPushOpenValue())
        // A delay of "60" with tag "1" gives job id 1 and a minimum latency of 60_000 ms.
        // Scheduling also asks the game activity for the notification permission.
        Notification.setNotice("60", "1")
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(TLFSDKHelper.getInstance().gameActivity).lastRequestedPermission.requestedPermissions[0])
        val job = jobs.single()
        assertEquals(1, job.id)
        assertEquals(60_000L, job.minLatencyMillis)
        assertEquals(AlarmService::class.java.name, job.service.className)

        runJob(1)
        val notice = notices.allNotifications.single()
        assertEquals(app.getString(R.string.notification_small_title), notice.extras.getString(android.app.Notification.EXTRA_TITLE))
        assertEquals(R.drawable.ic_stat_ic_notification, notice.smallIcon.resId)
        assertEquals(R.layout.notification_small, notice.contentView.layoutId)
        assertEquals(R.layout.notification_big, notice.bigContentView.layoutId)
        assertNotNull(manager.getNotificationChannel(notice.channelId))

        // The intent wrapped by the tap's PendingIntent carries the tag into the relaunched
        // activity, and the game reads it back.
        val tap = shadowOf(notice.contentIntent).savedIntent
        Robolectric.buildActivity(UnityPlayerActivity::class.java, tap).setup()
        assertEquals("1", NativeManager.getPushOpenValue())

        runJob(2) // a later notice for another tag
        // single() means the tag-2 notice has replaced the tag-1 notice among the posted
        // notifications.
        Robolectric.buildActivity(UnityPlayerActivity::class.java, shadowOf(notices.allNotifications.single().contentIntent).savedIntent).setup()
        assertEquals("2", NativeManager.getPushOpenValue())
    }

    @Test
    fun sameTagReplacedCancelledAndResetThenOtherViewsAndNotificationsOff() {
        Notification.setNotice("60", "1")
        // A second notice for the same tag replaces the pending job instead of adding one.
        Notification.setNotice("120", "1")
        assertEquals(listOf(120_000L), jobs.map { it.minLatencyMillis })
        Notification.closeNotic("1")
        assertTrue(jobs.isEmpty())
        // The job id follows the tag here too.
        Notification.resetNotic(app, "30", "2")
        assertEquals(listOf(2), jobs.map { it.id })

        // A stored pushType of "1" makes the receiver post the notice with no custom content view.
        app.getSharedPreferences("NoticePushType", Context.MODE_PRIVATE).edit().putString("pushType", "1").commit()
        NoticeReceiver().onReceive(app, Intent(app, NoticeReceiver::class.java).putExtra("tag", 2))
        assertNull(notices.allNotifications.single().contentView)

        notices.setNotificationsEnabled(false)
        // cancelAll clears the earlier notice, so an empty list shows that nothing is posted while
        // notifications are off.
        manager.cancelAll()
        runJob(1)
        assertTrue(notices.allNotifications.isEmpty())
    }

    @Test
    fun pushSwitch() {
        val started = shadowOf(app)
        NativeManager.setPushStatus(false)
        // Each read uses the opposite default, so it passes only if the value was written.
        assertEquals(false, app.getSharedPreferences("push", Context.MODE_PRIVATE).getBoolean("enabled", true))
        Notification.setPushStatus(true)
        assertEquals(true, app.getSharedPreferences("push", Context.MODE_PRIVATE).getBoolean("enabled", false))
        assertTrue(Notification.getPushStatus())
        // Enabling while system notifications are on opens nothing.
        assertNull(started.nextStartedActivity)

        notices.setNotificationsEnabled(false)
        // getPushStatus follows the system setting as well as the stored flag.
        assertEquals(false, Notification.getPushStatus())
        Notification.setPushStatus(true)
        // Enabling while the system has notifications off opens the app's notification settings
        // from the game activity.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(TLFSDKHelper.getInstance().gameActivity).nextStartedActivity.action)
    }
}
