/*
 * States of a token refresh flow: initialized, complete with tokens that may be null, or failed.
 */
package com.cyvelin.auth.flow

import com.cyvelin.auth.data.OpenPassTokens

sealed interface RefreshTokenFlowState {

    data object Initialized : RefreshTokenFlowState

    data class Complete(val tokens: OpenPassTokens?) : RefreshTokenFlowState

    data class Error(val error: Throwable) : RefreshTokenFlowState
}
