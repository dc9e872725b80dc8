/*
 * Callbacks for a web sign-in that ends in success or an error.
 */
package com.cyvelin.auth.flow

public interface WebSignInFlowListener {

    public fun onComplete()

    public fun onError(error: Throwable)
}
