/*
 * Base for sign-in flow clients: it logs info and errors, then sends each as telemetry through the
 * manager's API client in its own coroutine scope; cancel or close ends that scope.
 */
package com.cyvelin.auth.flow

import com.cyvelin.auth.OpenPassManager
import com.cyvelin.auth.network.data.TelemetryEvent
import com.cyvelin.auth.utils.Logger
import java.io.Closeable
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

abstract class SignInFlowClient(
    private val tag: String,
    protected val manager: OpenPassManager,
    protected val clientId: String,
    dispatcher: CoroutineDispatcher
) : Closeable {
    /**
     * SupervisorJob keeps one failed telemetry launch from cancelling the scope or other launches.
     */
    protected val scope = CoroutineScope(dispatcher + SupervisorJob())
    protected val logger: Logger = manager.logger

    /**
     * Leeway is in seconds, so one minute gives 60.
     */
    var verifyIssuedAtLeeway: Long = TimeUnit.MINUTES.toSeconds(1)

    var verifyExpiresAtLeeway: Long = 0

    /**
     * Once cancelled, launches in reportInfo and reportError no longer run, though logging still
     * happens.
     */
    open fun cancel() {
        scope.cancel()
    }

    override fun close() {
        cancel()
    }

    protected fun reportInfo(name: String, message: String) {
        logger.i(tag) { message }
        // The caller does not wait for the report to be sent.
        scope.launch {
            manager.apiClient.reportEvent(TelemetryEvent.Info(clientId, name, message))
        }
    }

    protected fun reportError(name: String, message: String, cause: Throwable? = null) {
        logger.e(tag) { message }
        scope.launch {
            manager.apiClient.reportEvent(TelemetryEvent.Error(clientId, name, message, cause?.stackTraceToString()))
        }
    }
}
