/*
 * Refreshes tokens on a coroutine in the inherited scope. The refresh token goes to the manager's
 * API client, and the returned tokens are handed back to the manager along with the leeway values.
 * After that, the listener is told and the state moves to Complete. If an OpenPassException is
 * thrown, it is reported, passed to the listener, and the state becomes Error. The state starts as
 * Initialized and is exposed read-only through state and isComplete.
 */
package com.cyvelin.auth.flow

import com.cyvelin.auth.OpenPassException
import com.cyvelin.auth.OpenPassManager
import com.cyvelin.auth.data.OpenPassTokens
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Attempts to refresh token flow with OpenPass.
 * @param clientId Your client id
 * @param manager The OpenPassManager instance
 */
public class RefreshTokenFlowClient @JvmOverloads constructor(
    clientId: String,
    manager: OpenPassManager,
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
) : SignInFlowClient(tag = TAG, manager = manager, clientId = clientId, dispatcher = dispatcher) {

    /**
     * Callbacks run on the coroutine's dispatcher, which is Dispatchers.Default unless another one
     * is given, so they may not be on the main thread.
     */
    public var onRefreshTokenFlowChangedListener: RefreshTokenFlowChangedListener? = null

    private val _state = MutableStateFlow<RefreshTokenFlowState>(RefreshTokenFlowState.Initialized)

    /** Observe the current state of the refresh token flow */
    public val state: Flow<RefreshTokenFlowState> = _state.asStateFlow()

    /** true if the flow has completed successfully */
    public val isComplete: Boolean
        get() = (_state.value is RefreshTokenFlowState.Complete)

    /** Tries to refresh the token.
     * @param refreshToken The token used to re-authenticate
     */
    public fun refresh(refreshToken: String) {
        scope.launch {
            try {
                val tokens = manager.apiClient
                    .refreshToken(clientId = clientId, refreshToken = refreshToken)

                // Tokens are given to the manager before the listener or state see success.
                manager.setTokensFromFlow(
                    tokens,
                    clientId,
                    verifyExpiresAtLeeway,
                    verifyIssuedAtLeeway
                )

                onSuccess(tokens)
            } catch (exception: OpenPassException) {
                reportError(
                    "refresh_flow_refresh_failure",
                    "Failed to refresh tokens",
                    cause = exception
                )
                onError(exception)
            }
        }
    }

    private fun onSuccess(tokens: OpenPassTokens) {
        logger.i(TAG) { "Flow complete" }
        onRefreshTokenFlowChangedListener?.onComplete(
            tokens
        )
        // Set after the listener call, so isComplete read inside onComplete still reflects the
        // previous state.
        _state.update { RefreshTokenFlowState.Complete(tokens) }
    }

    private fun onError(error: Throwable) {
        logger.e(TAG, error) { "Unexpected error" }
        onRefreshTokenFlowChangedListener?.onError(error)
        // Replaces any earlier state, including Complete from a prior refresh.
        _state.update { RefreshTokenFlowState.Error(error) }
    }

    private companion object {
        const val TAG = "RefreshTokenFlowClient"
    }
}
