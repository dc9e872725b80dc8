/*
 * One telemetry report. OpenPassApi.reportEvent sends Error as event_type error together with its
 * stack trace, and Info as event_type info.
 */
package com.cyvelin.auth.network.data

/**
 * An event that the SDK reports to the server's telemetry endpoint.
 */
internal sealed class TelemetryEvent(val clientId: String, val name: String, val message: String) {
    class Info(clientId: String, name: String, message: String) : TelemetryEvent(clientId, name, message)

    class Error(clientId: String, name: String, message: String, val stackTrace: String?) :
        TelemetryEvent(clientId, name, message)
}
