package com.cyvelin.auth

import com.cyvelin.auth.data.OpenPassTokens

/**
 * Listener that gets called whenever the user changed. Either from logged in to logged out or vice-versa.
 * If an error in the credential retrieval process occurred, this will be passed instead.
 *
 * Use the [onUserChanged] callback to get the user data and [onError] to get an error if present.
 */
interface OpenPassUserChangedListener {
    /**
     * Receives null tokens when no user is signed in.
     */
    fun onUserChanged(tokens: OpenPassTokens?)
    fun onError(error: Throwable?)
}
