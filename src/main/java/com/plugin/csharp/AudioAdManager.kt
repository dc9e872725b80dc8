/*
 * Wraps the Odeeo audio SDK for one icon ad placement and one rewarded icon placement, exposed as
 * static calls. init stores the ids and activity, registers an initialization listener, then
 * initializes the SDK; only on success are both ads created, given listeners and loaded. Show
 * calls check availability, position the icon and show it, remembering the caller's scene name.
 * Impression callbacks pass that scene and a scaled price to an analytics event, and the rewarded
 * placement's reward callback reaches the listener passed to the latest successful showRewardAd.
 */
package com.plugin.csharp

import android.app.Activity
import com.plugin.analytics.AnalyticsControl
import io.odeeo.sdk.AdListener
import io.odeeo.sdk.AdPosition
import io.odeeo.sdk.AdUnit
import io.odeeo.sdk.OdeeoAdManager
import io.odeeo.sdk.OdeeoSDK
import io.odeeo.sdk.callbackData.AdData
import io.odeeo.sdk.callbackData.ImpressionData
import io.odeeo.sdk.common.SdkInitializationListener
import java.lang.ref.WeakReference
import org.json.JSONObject

object AudioAdManager {
    /**
     * Weak so the singleton does not keep the activity alive; if it is gone when initialization
     * succeeds, no ad is created.
     */
    private var _activity: WeakReference<Activity>? = null
    /**
     * Empty until init; an empty id makes the matching load step do nothing.
     */
    private var placementId: String = ""
    private var placementIdReward: String = ""
    private var showingReward = false
    /**
     * Set by showRewardAd only when an ad is ready, and left in place afterwards.
     */
    internal var rewardedVideoListener: AudioAdListener? = null
    /**
     * Scene names are stored before the readiness check, so a show attempt that returns early
     * still changes the scene reported by the next impression.
     */
    private var normalFromScene: String = ""
    private var rewardFromScene: String = ""
    @JvmStatic
    fun init(activity: Activity, key:String, placement: String, placementReward: String) {
        this.placementId = placement
        this.placementIdReward = placementReward
        _activity = WeakReference(activity)
        // The listener is registered before initialize so the success callback can start both
        // loads; on failure nothing is created or loaded here.
        OdeeoSDK.addOnInitializationListener(object : SdkInitializationListener {
            override fun onInitializationSucceed() {
                startLoad()
                startLoadReward()
            }

            override fun onInitializationFailed(errorCode: Int, errorMessage: String) {
            }
        })

        OdeeoSDK.initialize(activity.applicationContext, key)
    }

    private fun getPlacementByType(type: AdUnit.PlacementType): String? {
        when (type) {
            AdUnit.PlacementType.AudioIconAd -> {
                return placementId
            }

            AdUnit.PlacementType.RewardedAudioIconAd -> {
                return placementIdReward
            }

            else -> {
                return null
            }
        }
    }

    @JvmStatic
    fun isReady(): Boolean {
        return OdeeoAdManager.isAdAvailable(placementId)
    }

    @JvmStatic
    fun showAd(x: Int, y: Int, fromScene: String) {
        normalFromScene = fromScene
        if (!isReady()) {
            return
        }
        // The icon is anchored bottom-left, and x and y go to the SDK with that anchor before
        // showing.
        val pos = AdPosition.IconPosition.BottomLeft
        OdeeoAdManager.setIconPosition(placementId, pos, x, y)
        OdeeoAdManager.showAd(placementId)
    }

    /**
     * Removes the icon ad only while it is playing, whereas closeRewardAd removes its placement
     * unconditionally.
     */
    @JvmStatic
    fun closeAd() {
        // 关闭广告
        if (OdeeoAdManager.isAdPlaying(placementId)) {
            OdeeoAdManager.removeAd(placementId)
        }
    }

    @JvmStatic
    fun isRewardReady(): Boolean {
        return OdeeoAdManager.isAdAvailable(placementIdReward)
    }

    @JvmStatic
    fun showRewardAd(x: Int, y: Int, listener: AudioAdListener, fromScene: String) {
        rewardFromScene = fromScene
        if (!isRewardReady()) {
            return
        }
        this.rewardedVideoListener = listener
        val pos = AdPosition.IconPosition.BottomLeft
        OdeeoAdManager.setIconPosition(placementIdReward, pos, x, y)
        OdeeoAdManager.showAd(placementIdReward)
    }

    @JvmStatic
    fun closeRewardAd() {
        // 关闭广告
        OdeeoAdManager.removeAd(placementIdReward)
    }

    /**
     * Forwards resume to the SDK; onPause below forwards pause the same way.
     */
    @JvmStatic
    fun onResume() {
        OdeeoSDK.onResume()
    }

    @JvmStatic
    fun onPause() {
        OdeeoSDK.onPause()
    }

    /**
     * Runs only from the initialization success callback. Creation, listener, size and load all
     * target placementId, with the listener attached before loadAd so callbacks from that load
     * reach it.
     */
    private fun startLoad() {
        val activity = _activity?.get()
        if (activity == null || placementId.isEmpty()) {
            return
        }

        // 创建小图标广告
        OdeeoAdManager.createAudioIconAd(activity, placementId)
        // 设置监听器
        OdeeoAdManager.setAudioListener(placementId, object : AdListener {
            override fun onShow() {}

            // Reports an impression with payableAmount scaled by 1000, e.g. 0.0025 becomes 2.5,
            // tagged with the scene from the last showAd call.
            override fun onImpression(data: ImpressionData) {
                sendShowAdEvent(
                    "a9",
                    "odeeo",
                    placementId,
                    normalFromScene,
                    data.payableAmount * 1000
                )
            }

            override fun onAvailabilityChanged(
                flag: Boolean,
                adData: AdData
            ) {
            }

            override fun onClick() {
            }

            override fun onClose(adResultData: AdUnit.CloseReason) {
            }

            override fun onMute(isEnabled: Boolean) {
            }

            override fun onPause(pauseReason: AdUnit.StateChangeReason) {
            }

            override fun onResume(resumeReason: AdUnit.StateChangeReason) {
            }

            override fun onReward(value: Float) {
            }

            override fun onRewardedPopupAppear() {
            }

            override fun onRewardedPopupClosed(closeReason: AdUnit.CloseReason) {
            }

            override fun onShowFailed(
                placementID: String,
                reason: AdUnit.ErrorShowReason,
                description: String?
            ) {
            }
        })
        // 设置图标大小（可选）
        OdeeoAdManager.setIconSize(placementId, 70)
        OdeeoAdManager.loadAd(placementId)
    }

    /**
     * Same sequence as startLoad for the rewarded placement, using the rewarded creation call and
     * icon size 120 instead of 70.
     */
    private fun startLoadReward() {
        val activity = _activity?.get()
        if (activity == null || placementIdReward.isEmpty()) {
            return
        }

        // 创建小图标广告
        OdeeoAdManager.createRewardedAudioIconAd(activity, placementIdReward)
        // 设置监听器
        OdeeoAdManager.setAudioListener(placementIdReward, object : AdListener {
            override fun onShow() {}

            override fun onImpression(data: ImpressionData) {
                sendShowAdEvent(
                    "a10",
                    "odeeo",
                    placementIdReward,
                    rewardFromScene,
                    data.payableAmount * 1000
                )
            }

            override fun onAvailabilityChanged(
                flag: Boolean,
                adData: AdData
            ) {
            }

            override fun onClick() {
            }

            override fun onClose(adResultData: AdUnit.CloseReason) {
            }

            override fun onMute(isEnabled: Boolean) {
            }

            override fun onPause(pauseReason: AdUnit.StateChangeReason) {
            }

            override fun onResume(resumeReason: AdUnit.StateChangeReason) {
            }

            override fun onReward(value: Float) {
                // Calls whichever listener the most recent ready showRewardAd stored; does nothing
                // if none was set.
                rewardedVideoListener?.onRewarded()
            }

            override fun onRewardedPopupAppear() {
            }

            override fun onRewardedPopupClosed(closeReason: AdUnit.CloseReason) {
            }

            override fun onShowFailed(
                placementID: String,
                reason: AdUnit.ErrorShowReason,
                description: String?
            ) {
            }
        })
        // 设置图标大小（可选）
        OdeeoAdManager.setIconSize(placementIdReward, 120)
        OdeeoAdManager.loadAd(placementIdReward)
    }

    /**
     * type and channelName are each written under two keys. A JSON failure leaves the properties
     * null, and the event is still sent under the name impression_ad.
     */
    private fun sendShowAdEvent(
        type: String,
        channelName: String,
        id: String,
        scene: String,
        price: Double
    ) {
        val eventProperties = try {
            JSONObject().apply {
                put("type", type)
                put("channel", channelName)
                put("tf_adId", id)
                put("sdk_ad_scene", scene)
                put("sdk_ad_type", type)
                put("sdk_ad_source", channelName)
                put("sdk_ad_price", price)
            }.toString()
        } catch (ignore: Throwable) {
            null
        }
        AnalyticsControl.sendThinkingDataEvent("impression_ad", eventProperties)
    }
}
