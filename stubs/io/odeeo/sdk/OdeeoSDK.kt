// Stand-in for the audio-ad service's SDK, called members only; no ads are fetched or played
// aloud. Init succeeds for a non-empty key; a loaded placement becomes available; showing plays
// the ad for AD_LENGTH_MS on the main looper: onShow and onImpression at once, then onReward
// (rewarded placements) and onClose; removeAd ends it early. Each call is logged under "Odeeo".
package io.odeeo.sdk

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import io.odeeo.sdk.callbackData.AdData
import io.odeeo.sdk.callbackData.ImpressionData
import io.odeeo.sdk.common.SdkInitializationListener

private const val TAG = "Odeeo"

object OdeeoSDK {
    private val listeners = mutableListOf<SdkInitializationListener>()
    internal var initialized = false

    fun addOnInitializationListener(listener: SdkInitializationListener) {
        listeners.add(listener)
    }

    fun initialize(context: Context, key: String) {
        initialized = key.isNotEmpty()
        Log.i(TAG, "initialize key=$key success=$initialized")
        listeners.toList().forEach {
            if (initialized) it.onInitializationSucceed() else it.onInitializationFailed(1, "Empty app key")
        }
    }

    fun onResume() {
        Log.i(TAG, "onResume")
    }

    fun onPause() {
        Log.i(TAG, "onPause")
    }
}

object OdeeoAdManager {
    /**
     * Every ad here plays for exactly this fixed length, while real audio ads each have their own
     * duration.
     */
    const val AD_LENGTH_MS = 15_000L
    /** What one impression pays, in dollars. */
    private const val PAYABLE_AMOUNT = 0.0025

    private class Ad(val id: String, val rewarded: Boolean) {
        var listener: AdListener? = null
        var available = false
        var playing = false
    }

    private val ads = mutableMapOf<String, Ad>()
    private val handler = Handler(Looper.getMainLooper())

    fun createAudioIconAd(activity: Activity, placementId: String) = create(placementId, false)

    fun createRewardedAudioIconAd(activity: Activity, placementId: String) = create(placementId, true)

    private fun create(placementId: String, rewarded: Boolean) {
        ads[placementId] = Ad(placementId, rewarded)
        Log.i(TAG, "create $placementId rewarded=$rewarded")
    }

    fun setAudioListener(placementId: String, listener: AdListener) {
        ads[placementId]?.listener = listener
    }

    /**
     * Icon size and position are only logged and no icon is drawn, so neither setting has any
     * effect, unlike the real SDK, which shows the ad's icon on screen.
     */
    fun setIconSize(placementId: String, size: Int) {
        Log.i(TAG, "setIconSize $placementId $size")
    }

    fun setIconPosition(placementId: String, position: AdPosition.IconPosition, x: Int, y: Int) {
        Log.i(TAG, "setIconPosition $placementId $position $x $y")
    }

    fun loadAd(placementId: String) {
        val ad = ads[placementId] ?: return
        if (!OdeeoSDK.initialized) return
        ad.available = true
        Log.i(TAG, "loaded $placementId")
        ad.listener?.onAvailabilityChanged(true, AdData(placementId))
    }

    fun isAdAvailable(placementId: String): Boolean = ads[placementId]?.available == true

    fun isAdPlaying(placementId: String): Boolean = ads[placementId]?.playing == true

    fun showAd(placementId: String) {
        val ad = ads[placementId] ?: return
        if (!ad.available) {
            ad.listener?.onShowFailed(placementId, AdUnit.ErrorShowReason.NotLoaded, "Not loaded")
            return
        }
        ad.available = false
        ad.playing = true
        Log.i(TAG, "show $placementId")
        ad.listener?.onShow()
        // Each impression reports the same fixed amount, whereas real impression revenue varies
        // from ad to ad.
        ad.listener?.onImpression(ImpressionData(placementId, PAYABLE_AMOUNT))
        handler.postDelayed({
            if (ad.playing) {
                if (ad.rewarded) ad.listener?.onReward(1f)
                end(ad, AdUnit.CloseReason.AdCompleted)
            }
        }, AD_LENGTH_MS)
    }

    fun removeAd(placementId: String) {
        ads[placementId]?.takeIf { it.playing }?.let { end(it, AdUnit.CloseReason.AdRemovedByDev) }
    }

    private fun end(ad: Ad, reason: AdUnit.CloseReason) {
        ad.playing = false
        Log.i(TAG, "close ${ad.id} $reason")
        ad.listener?.onClose(reason)
    }
}
