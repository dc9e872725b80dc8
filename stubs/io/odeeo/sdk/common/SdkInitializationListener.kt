// Stand-in for the audio-ad service's SDK (called members only): see OdeeoSDK.kt.
package io.odeeo.sdk.common

interface SdkInitializationListener {
    fun onInitializationSucceed()
    fun onInitializationFailed(errorCode: Int, errorMessage: String)
}
