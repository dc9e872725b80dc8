/*
 * Receives the sign-in result: an empty string on success, otherwise a message.
 */
package com.plugin.openpass

interface SignInCallback {
    fun onCallback(error: String)
}
