package com.cyvelin.auth.flow

import com.cyvelin.auth.data.OpenPassTokens

/**
 * Callbacks that can be used to monitor refresh token flow state changes.
 */
interface RefreshTokenFlowChangedListener {

    fun onComplete(tokens: OpenPassTokens)

    /**
     * Empty default, so implementers only need onComplete.
     */
    fun onError(error: Throwable) {

    }
}
