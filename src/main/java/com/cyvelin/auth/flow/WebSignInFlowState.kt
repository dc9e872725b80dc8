/*
 * States of a web sign-in flow: initialized, launched, complete, or failed with an error.
 */
package com.cyvelin.auth.flow

public sealed interface WebSignInFlowState {

    public data object Initialized : WebSignInFlowState

    public data object Launched : WebSignInFlowState

    public data object Complete : WebSignInFlowState

    public data class Error(val error: Throwable) : WebSignInFlowState
}
