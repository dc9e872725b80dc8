/*
 * Checks NativeManager's device and app queries, dialogs, started intents, ids, crash reporting
 * and system helpers against Robolectric's shadows. Each test launches the game activity first.
 * Results are mostly read back from shadow state: started intents, the shadow package manager,
 * connectivity, vibrator and clipboard services, or log tags. Work that NativeManager posts to the
 * main thread is run with idle() before its effects are checked.
 */
package com.zenbevio.csharp

import android.app.Activity
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.view.WindowManager
import java.io.File
import java.util.Locale
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class NativeManagerTest {
    private lateinit var activity: Activity

    @Before
    fun start() {
        activity = GameRun.start().get()
    }

    @Test
    fun deviceAndAppInfo() {
        assertEquals(21, NativeManager.getVersionCode())
        assertEquals("2.1.0", NativeManager.getVersionName())
        assertEquals("Game", NativeManager.getAppName())
        assertTrue(NativeManager.getAppInstallTime().toLong() >= 0)
        assertEquals("${android.os.Build.BRAND}-${android.os.Build.MODEL}", NativeManager.getDeviceModel())
        assertEquals(android.os.Build.VERSION.RELEASE, NativeManager.getDeviceOSVersion())
        assertTrue(NativeManager.getROMAvailableSize() >= 0)
        val metrics = activity.resources.displayMetrics
        assertEquals(metrics.widthPixels, NativeManager.getWinSizeWidthPix())
        // Height is expected in density-independent units, truncated, while width stays in pixels.
        // For example, 1920 px at density 3.0 gives 640.
        assertEquals((metrics.heightPixels / metrics.density).toInt(), NativeManager.getWinSizeHeigth())
        // True for the current version code and false for a higher one.
        assertTrue(NativeManager.isUpVersionCode(21))
        assertFalse(NativeManager.isUpVersionCode(99))
        // The default locale is switched for each case. The country ISO is expected to follow the
        // default locale's country, so Locale.US gives "US".
        for ((locale, code) in listOf(Locale.SIMPLIFIED_CHINESE to "zhs", Locale.TRADITIONAL_CHINESE to "zht", Locale.US to "en")) {
            Locale.setDefault(locale)
            assertEquals(code, NativeManager.getSysLanguage())
            assertEquals(locale.country, NativeManager.getNetworkCountryIso())
        }
    }

    @Test
    fun alertDialogAndLaunchView() {
        NativeManager.showAlertDialog("Title", "Message")
        // Runs the work posted to the main thread, so the dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Title", shadowOf(dialog).title)
        assertEquals("Message", shadowOf(dialog).message)
        assertEquals("OK", dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).text)

        // The root group under the content view is expected to hold exactly one child, the launch
        // view, until removeLaunch runs and the looper idles.
        val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        assertEquals(1, root.childCount)
        NativeManager.removeLaunch()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, root.childCount)
    }

    @Test
    fun cutoutUrlMailShareAndQQ() {
        assertEquals("0,0,0,0", NativeManager.getDisplayMargin())
        // After launch, the window is expected to lay out into the short-edge cutout area.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, activity.window.attributes.layoutInDisplayCutoutMode)

        // The shadow activity records started intents in order, and each nextStartedActivity call
        // takes the oldest one not yet read.
        val started = shadowOf(activity)
        NativeManager.openURL("https://example.com/a")
        started.nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("https://example.com/a", it.dataString) }

        NativeManager.sendMail("a@b.c", "Hi there", "x&y")
        // The mail intent arrives wrapped inside EXTRA_INTENT of the started intent.
        val mail = started.nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The space in the subject becomes %20 and the ampersand in the body becomes %26, so the
        // body is not read as a second query field.
        assertEquals("mailto:a@b.c?subject=Hi%20there&body=x%26y", mail.dataString)

        // An empty image path is expected to share plain text only.
        NativeManager.shareToFriends("https://u", "text", "Share", "")
        shadowOf(Looper.getMainLooper()).idle()
        val chooser = started.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("text/plain", chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.type)
        val image = File(activity.filesDir, "shot.png").apply { writeBytes(byteArrayOf(9, 8, 7)) }
        NativeManager.shareToFriends("https://u", "text", "Share", image.path)
        shadowOf(Looper.getMainLooper()).idle()
        val send = started.nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/png", send.type)
        // The stream URI is a file path whose bytes must equal the written image.
        assertArrayEquals(image.readBytes(), File(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.path!!).readBytes())

        // With activity checking on, startActivity throws when nothing resolves the intent, so
        // joinQQGroup is expected to return false here.
        shadowOf(activity.application).checkActivities(true)
        assertFalse(NativeManager.joinQQGroup("k"))
        val qq = ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.Join")
        shadowOf(activity.packageManager).addActivityIfNotPresent(qq)
        // A VIEW filter with the default category and this scheme lets the join intent resolve, so
        // joinQQGroup then returns true.
        shadowOf(activity.packageManager).addIntentFilterForActivity(qq, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("mqqopensdkapi")
        })
        assertTrue(NativeManager.joinQQGroup("k"))
    }

    @Test
    fun idsHookAndSignature() {
        assertEquals(NativeManager.getTouristID(), NativeManager.getTouristID())
        val userId = NativeManager.getUserID()
        // A second launch must keep the same user id.
        GameRun.start()
        assertEquals(userId, NativeManager.getUserID())

        assertFalse(NativeManager.isHooked())
        // Installing this one package is enough for isHooked to become true.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "de.robv.android.xposed.installer" })
        assertTrue(NativeManager.isHooked())

        val info = shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName)
        info.signatures = arrayOf(Signature(byteArrayOf(1, 2, 3)))
        // The value is read before the signature bytes change. The later call must differ, so
        // getSignature reads the signature anew each time.
        val first = NativeManager.getSignature()
        info.signatures = arrayOf(Signature(byteArrayOf(4, 5, 6)))
        assertEquals(64, first.length)
        assertNotEquals(first, NativeManager.getSignature())
    }

    @Test
    fun crashReporting() {
        NativeManager.setCrashUserId("u1")
        NativeManager.setCrashString("level", "7")
        NativeManager.setCrashBool("vip", true)
        NativeManager.reportCrash("boom at shop")
        val logs = org.robolectric.shadows.ShadowLog.getLogsForTag("FirebaseCrashlytics")
        // The whole list must match in this order, so any other message logged under this tag
        // fails it.
        assertEquals(listOf("userId=u1", "key level=7", "key vip=true", "exception 1"), logs.map { it.msg })
        // The reportCrash text is expected as the file name of the first stack frame of the
        // recorded throwable.
        assertEquals("boom at shop", logs.last().throwable.stackTrace[0].fileName)

        // testCrash throws on the calling thread.
        val error = assertThrows(RuntimeException::class.java) { NativeManager.testCrash() }
        assertEquals("Test Crash", error.message)
    }

    @Test
    fun filesClipboardVibrationNetworkAndLog() {
        // toByte wraps, so byte 300 holds 44 and the file holds every byte value.
        val src = File(activity.filesDir, "a.bin").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        val dest = File(activity.filesDir, "b.bin")
        NativeManager.copyFile(src.path, dest.path)
        assertArrayEquals(src.readBytes(), dest.readBytes())
        // A missing source is expected to raise nothing and to leave no destination file.
        NativeManager.copyFile(File(activity.filesDir, "none").path, File(activity.filesDir, "c.bin").path)
        assertFalse(File(activity.filesDir, "c.bin").exists())

        NativeManager.copyClipboardByText("copied")
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("copied", clipboard.primaryClip!!.getItemAt(0).text)

        NativeManager.vibrate(300)
        val vibrator = shadowOf(activity.getSystemService(android.os.Vibrator::class.java))
        assertTrue(vibrator.isVibrating)
        // The shadow vibrator records the requested duration.
        assertEquals(300L, vibrator.milliseconds)

        val cm = shadowOf(activity.getSystemService(ConnectivityManager::class.java))
        // Wi-Fi is expected to give 1, mobile 2, and no active network 0.
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        assertEquals(1, NativeManager.getInternetConnectionStatus())
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        assertEquals(2, NativeManager.getInternetConnectionStatus())
        cm.setActiveNetworkInfo(null)
        assertEquals(0, NativeManager.getInternetConnectionStatus())

        NativeManager.logToNative("hello")
        assertEquals(listOf("hello"), GameRun.logs("logToNative"))
    }

    @Test
    fun reviewRequestWithoutStoreEndsInItsFailureBranch() {
        val console = System.out
        val out = java.io.ByteArrayOutputStream()
        // Console output is captured as UTF-8 because the expected message is non-ASCII text. The
        // finally block puts the real stream back even if the call throws.
        System.setOut(java.io.PrintStream(out, true, "UTF-8"))
        try {
            NativeManager.naiteReView()
            // Runs the failure callback posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            System.setOut(console)
        }
        assertTrue(out.toString("UTF-8").contains("跳转网页"))
        // The failure branch must send nothing to the game.
        assertTrue(GameRun.logs(com.unity3d.player.UnityPlayer.TAG).isEmpty())
    }
}
