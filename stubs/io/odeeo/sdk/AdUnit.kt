// Stand-in for the audio-ad service's SDK (called members only): see OdeeoSDK.kt.
package io.odeeo.sdk

import io.odeeo.sdk.callbackData.AdData
import io.odeeo.sdk.callbackData.ImpressionData

class AdUnit {
    enum class PlacementType { AudioIconAd, RewardedAudioIconAd }
    enum class CloseReason { AdCompleted, AdRemovedByDev }
    enum class StateChangeReason { AppPaused, AppResumed }
    enum class ErrorShowReason { NotLoaded }
}

class AdPosition {
    enum class IconPosition { BottomLeft }
}

interface AdListener {
    fun onShow()
    fun onImpression(data: ImpressionData)
    fun onAvailabilityChanged(flag: Boolean, adData: AdData)
    fun onClick()
    fun onClose(adResultData: AdUnit.CloseReason)
    fun onMute(isEnabled: Boolean)
    fun onPause(pauseReason: AdUnit.StateChangeReason)
    fun onResume(resumeReason: AdUnit.StateChangeReason)
    fun onReward(value: Float)
    fun onRewardedPopupAppear()
    fun onRewardedPopupClosed(closeReason: AdUnit.CloseReason)
    fun onShowFailed(placementID: String, reason: AdUnit.ErrorShowReason, description: String?)
}
