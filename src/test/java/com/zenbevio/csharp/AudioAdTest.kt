/*
 * Runs AudioAdManager through init, readiness, showing and closing of both ad kinds. It checks the
 * impression events logged under the AnalyticsControl tag and the calls logged under the Odeeo
 * tag. Each test launches the game activity first, because init takes that activity. Reward
 * delivery is checked by moving the main looper's clock ahead by OdeeoAdManager.AD_LENGTH_MS.
 */
package com.zenbevio.csharp

import android.os.Looper
import com.plugin.csharp.AudioAdListener
import com.plugin.csharp.AudioAdManager
import io.odeeo.sdk.OdeeoAdManager
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AudioAdTest {
    /**
     * This is a getter, so it reads the activity set by the launch in start() and not one captured
     * when the test object was built.
     */
    private val activity get() = TLFSDKHelper.getInstance().gameActivity

    @Before
    fun start() {
        GameRun.start()
    }

    /**
     * The prefix ends with a space, so removing it leaves only the JSON payload. Every impression
     * logged since launch is returned, oldest first.
     */
    private fun impressions() = GameRun.logs("AnalyticsControl")
        .filter { it.startsWith("event impression_ad ") }
        .map { JSONObject(it.removePrefix("event impression_ad ")) }

    @Test
    fun rewardedShowRewardsTheListenerAndSendsItsImpression() {
        AudioAdManager.init(activity, "app-key", "icon-1", "reward-1")
        assertTrue(AudioAdManager.isRewardReady())
        var rewarded = 0
        AudioAdManager.showRewardAd(10, 20, object : AudioAdListener() {
            override fun onRewarded() { rewarded++ }
        }, "shop")
        // This asks for a second reward ad while the first is still playing. The single() below
        // means it sends no impression, and its listener is expected never to be rewarded.
        var lateListener = 0
        AudioAdManager.showRewardAd(0, 0, object : AudioAdListener() {
            override fun onRewarded() { lateListener++ }
        }, "late")
        val event = impressions().single()
        assertEquals("a10", event.getString("type"))
        assertEquals("odeeo", event.getString("channel"))
        assertEquals("reward-1", event.getString("tf_adId"))
        assertEquals("shop", event.getString("sdk_ad_scene"))
        assertEquals(2.5, event.getDouble("sdk_ad_price"), 1e-9)
        assertTrue(GameRun.logs("Odeeo").contains("setIconSize reward-1 120"))

        // This moves the main looper clock one ad length ahead and runs every task due by then,
        // which is when the test expects the reward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OdeeoAdManager.AD_LENGTH_MS))
        assertEquals(1 to 0, rewarded to lateListener)
    }

    @Test
    fun normalShowAtPositionAndClose() {
        AudioAdManager.init(activity, "app-key", "icon-1", "reward-1")
        assertTrue(AudioAdManager.isReady())
        AudioAdManager.showAd(5, 6, "home")
        assertTrue(GameRun.logs("Odeeo").containsAll(listOf("setIconSize icon-1 70", "setIconPosition icon-1 BottomLeft 5 6")))
        assertEquals("a9" to "home", impressions().single().let { it.getString("type") to it.getString("sdk_ad_scene") })
        assertTrue(OdeeoAdManager.isAdPlaying("icon-1"))
        AudioAdManager.closeAd()
        assertFalse(OdeeoAdManager.isAdPlaying("icon-1"))
        AudioAdManager.closeRewardAd()
    }

    @Test
    fun notReadyEmptyPlacementAndEmptyKey() {
        AudioAdManager.init(activity, "app-key", "", "reward-1")
        assertFalse(AudioAdManager.isReady())
        AudioAdManager.showAd(1, 1, "lobby")
        assertTrue(impressions().isEmpty())

        // Init can be called again. With an empty app key, neither kind is ready even though both
        // placements are given.
        AudioAdManager.init(activity, "", "icon-2", "reward-2")
        assertFalse(AudioAdManager.isReady())
        assertFalse(AudioAdManager.isRewardReady())
    }
}
