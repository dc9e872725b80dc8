package com.cyvelin.auth.flow

import com.cyvelin.auth.data.DeviceCode
import com.cyvelin.auth.data.OpenPassTokens

/**
 * Observe [DeviceAuthorizationFlowClient.state] to react to sign-in flow state changes.
 */
sealed interface DeviceAuthorizationFlowState {
    /** Initialized state, this is always the first state emitted from the
     * DeviceAuthorizationFlowClient. */
    data object Initialized : DeviceAuthorizationFlowState

    /**
     * Successfully requested an DeviceCode.
     */
    data class DeviceCodeAvailable(val deviceCode: DeviceCode) : DeviceAuthorizationFlowState

    /**
     * DeviceCode has expired.
     */
    data object DeviceCodeExpired : DeviceAuthorizationFlowState

    /**
     * Completed authentication and authorization, this is usually the
     * last state emitted from the DeviceAuthorizationFlowClient.
     */
    data class Complete(val tokens: OpenPassTokens?) : DeviceAuthorizationFlowState

    /**
     * An unexpected error occurred.
     */
    data class Error(val error: Throwable) : DeviceAuthorizationFlowState
}
