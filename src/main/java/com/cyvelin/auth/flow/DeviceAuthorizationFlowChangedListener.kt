package com.cyvelin.auth.flow

import com.cyvelin.auth.data.DeviceCode
import com.cyvelin.auth.data.OpenPassTokens

/**
 * Callbacks that can be used to monitor Device authorization flow state changes.
 */
interface DeviceAuthorizationFlowChangedListener {
    fun onDeviceCodeAvailable(deviceCode: DeviceCode)

    fun onComplete(tokens: OpenPassTokens)

    /**
     * The empty defaults make expiry and error optional; only the code and completion callbacks
     * must be implemented.
     */
    fun onDeviceCodeExpired() {

    }

    fun onError(error: Throwable) {

    }
}
