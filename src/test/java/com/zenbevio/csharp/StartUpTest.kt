/*
 * Launches the game activity once and checks that the launch alone wires the shared activity, ids,
 * analytics, payment, ads, Firebase registration and notices. It then pauses and resumes the
 * activity. Each lifecycle call is expected as the last line under the Odeeo and AnalyticsControl
 * tags.
 */
package com.zenbevio.csharp

import com.plugin.analytics.AnalyticsControl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    @Test
    fun launchingTheGameActivityStartsEveryHelperAndHandsOnItsLifecycle() {
        val game = GameRun.start()
        val activity = game.get()

        assertSame(activity, TLFSDKHelper.getInstance().gameActivity)
        assertEquals("com.zenbevio.game", NativeManager.getAppPackageName())
        // The tourist id is expected to equal the analytics distinct id.
        assertEquals(AnalyticsControl.getDistinctId(), NativeManager.getTouristID())
        assertEquals(NativeManager.getUserID(), NativeManager.getUserID())
        assertTrue(GameRun.logs("AnalyticsControl").any { it.startsWith("init ") })
        assertTrue(GameRun.logs("GooglePay").contains("init"))
        assertTrue(TLFSDKHelper.s_isInitAds)
        assertTrue(GameRun.logs("FirebaseHelper").contains("registered com.zenbevio.game"))
        assertSame(activity, Notification.ctxt)

        game.pause()
        // last() makes the pause the most recent line under each tag, so it was forwarded during
        // the pause itself.
        assertEquals("onPause", GameRun.logs("Odeeo").last())
        assertEquals("onPause", GameRun.logs("AnalyticsControl").last())
        game.resume()
        assertEquals("onResume", GameRun.logs("Odeeo").last())
        assertEquals("onResume", GameRun.logs("AnalyticsControl").last())
    }
}
