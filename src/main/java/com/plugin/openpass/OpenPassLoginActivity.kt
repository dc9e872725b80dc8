package com.plugin.openpass

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.cyvelin.auth.OpenPassManager
import com.cyvelin.auth.flow.WebSignInFlowClient
import com.cyvelin.auth.flow.WebSignInFlowState
import com.plugins.lib.base.Tools
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector

class OpenPassLoginActivity : Activity() {

    private val scope: CoroutineScope = MainScope()

    // --- Activity lifecycle ---

    private var intentReceived = false
    private var resumeCount = 0
    lateinit var client: WebSignInFlowClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.open_login_activity)

        // Missing meta-data yields an empty client ID.
        val clientID = Tools.getMetaData(this, "open_pass_id") as String? ?: ""
        client = WebSignInFlowClient(clientID, OpenPassManager.instance)
        startSignInFlow()
    }

    override fun onDestroy() {
        super.onDestroy()
        client.close()
        scope.cancel()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // onNewIntent runs before the following onResume, so the flag is already set when the
        // resume check runs.
        intentReceived = true
        client.checkSignIn(intent)
    }

    override fun onResume() {
        super.onResume()
        resumeCount++

        // Back in this activity without a sign-in redirect having arrived
        if (resumeCount == 2 && !intentReceived) {
            deliverResult("sign-in cancelled")
        }
    }

    fun deliverResult(result: String) {
        OpenPassController.handleResult(result)
        finish()
    }

    // --- Sign in logic ---

    private fun startSignInFlow() {
        launchSafely(onError = { reportError(it) }) {
            client.launchSignIn(this@OpenPassLoginActivity)
            // Collection suspends until the scope is cancelled, and each terminal state delivers a
            // result.
            client.state.collect(SignInStateCollector())
        }
    }

    private inner class SignInStateCollector : FlowCollector<WebSignInFlowState> {

        override suspend fun emit(value: WebSignInFlowState) {
            when (value) {
                is WebSignInFlowState.Initialized -> {
                    // No action required.
                }
                is WebSignInFlowState.Launched -> {
                    // No action required.
                }
                is WebSignInFlowState.Complete -> {
                    val tokens = OpenPassManager.instance.currentTokens
                    if (tokens != null) {
                        // An empty string tells the callback that sign-in succeeded.
                        deliverResult("")
                    } else {
                        deliverResult("token is null")
                    }
                }
                is WebSignInFlowState.Error -> {
                    deliverResult(value.error.toString())
                }
            }
        }
    }

    // --- Error handling ---

    private fun reportError(e: Exception) {
        e.printStackTrace()
        // Any exception from launching or collecting ends the activity, with the exception text as
        // the error.
        deliverResult(e.toString())
    }

    private fun ignoreError(e: Exception) {
        // No-op intentionally.
    }

    /**
     * Launch a coroutine and provide error handling
     *
     * In case of an error, [onError] is called with the raised exception.
     *
     * @param dispatcher The `CoroutineDispatcher` used when starting the task.
     * @param onError Error handler that's invoked if an exception is raised in the [block].
     * @param block The suspending work to run.
     */
    private fun launchSafely(
        dispatcher: CoroutineDispatcher = Dispatchers.Default,
        onError: (e: Exception) -> Unit = ::ignoreError,
        block: suspend () -> Unit
    ) {
        // Uses Dispatchers.Default unless another dispatcher is given, not the main thread.
        scope.launch(dispatcher) {
            try {
                block()
            } catch (e: Exception) {
                onError(e)
            }
        }
    }

}
