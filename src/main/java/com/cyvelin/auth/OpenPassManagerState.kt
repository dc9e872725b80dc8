/*
 * Represents the manager as one of four states; only SignedIn carries tokens and only Error
 * carries a throwable.
 */
package com.cyvelin.auth

import com.cyvelin.auth.data.OpenPassTokens

sealed interface OpenPassManagerState {
    data object Loading : OpenPassManagerState
    data object SignedOut : OpenPassManagerState
    data class SignedIn(val tokens: OpenPassTokens) : OpenPassManagerState
    data class Error(val error: Throwable) : OpenPassManagerState
}
