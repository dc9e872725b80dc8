// Stand-in for the audio-ad service's SDK (called members only): see OdeeoSDK.kt.
package io.odeeo.sdk.callbackData

class AdData(val placementId: String)

class ImpressionData(val placementId: String, val payableAmount: Double)
