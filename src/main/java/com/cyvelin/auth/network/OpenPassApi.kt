/*
 * Makes the blocking HTTP calls to the OpenPass server: form-encoded token requests for code
 * exchange and refresh, a GET for the key set, and JSON posts of telemetry. Every call goes
 * through request, which appends a fixed path to the base URL and turns any failure into
 * OpenPassException. An error body carrying an error field becomes ResponseErrorException instead.
 * Token responses are parsed by OpenPassTokens.fromJson with the current time in milliseconds.
 */
package com.cyvelin.auth.network

import com.cyvelin.auth.OpenPassException
import com.cyvelin.auth.ResponseErrorException
import com.cyvelin.auth.data.OpenPassTokens
import com.cyvelin.auth.extensions.asOptString
import com.cyvelin.auth.network.data.TelemetryEvent
import com.cyvelin.auth.utils.Logger
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Talks to the OpenPass server at [baseUrl]: token exchange and refresh, the JWKS and telemetry.
 */
internal class OpenPassApi(private val baseUrl: String, private val logger: Logger) {

    /** Exchanges an authorization code, with its PKCE verifier, for tokens. */
    fun getTokenFromAuthCode(clientId: String, code: String, codeVerifier: String, redirectUri: String): OpenPassTokens =
        requestTokens(
            "grant_type" to "authorization_code",
            "client_id" to clientId,
            "code" to code,
            "code_verifier" to codeVerifier,
            "redirect_uri" to redirectUri
        )

    fun refreshToken(clientId: String, refreshToken: String): OpenPassTokens =
        requestTokens("grant_type" to "refresh_token", "client_id" to clientId, "refresh_token" to refreshToken)

    /** The server's JSON Web Key Set, as text. */
    fun getJwks(): String = request(PATH_JWKS, null, null)

    /** A failed report is only logged. */
    fun reportEvent(event: TelemetryEvent) {
        // stack_trace is null for info events, and JSONObject.put with a null value removes the
        // key, so the field is simply absent.
        val body = JSONObject()
            .put("client_id", event.clientId)
            .put("event_type", if (event is TelemetryEvent.Error) "error" else "info")
            .put("name", event.name)
            .put("message", event.message)
            .put("stack_trace", (event as? TelemetryEvent.Error)?.stackTrace)
        // Every failure, OpenPassException included, is logged and swallowed, so the caller never
        // sees it.
        runCatching { request(PATH_TELEMETRY, body.toString(), "application/json") }
            .onFailure { logger.e(TAG, it) { "Failed to report ${event.name}" } }
    }

    private fun requestTokens(vararg form: Pair<String, String>): OpenPassTokens {
        // Only values are URL-encoded; keys are fixed ASCII names. A code of a/b is sent as
        // code=a%2Fb.
        val body = form.joinToString("&") { (key, value) -> "$key=${URLEncoder.encode(value, "UTF-8")}" }
        val json = JSONObject(request(PATH_TOKEN, body, "application/x-www-form-urlencoded"))
        // A response that parses as JSON but that fromJson rejects becomes OpenPassException.
        return OpenPassTokens.fromJson(json, System.currentTimeMillis())
            ?: throw OpenPassException("Invalid token response")
    }

    private fun request(path: String, body: String?, contentType: String?): String {
        try {
            val connection = URL(baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
            try {
                // A null body makes a GET; any body makes a POST with the given content type.
                if (body != null) {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", contentType)
                    connection.outputStream.use { it.write(body.toByteArray()) }
                }
                val ok = connection.responseCode in 200..299
                // errorStream may be null, hence orEmpty. A 404 with no body therefore gives empty
                // text, no JSON and the generic HTTP error below.
                val text = (if (ok) connection.inputStream else connection.errorStream)
                    ?.bufferedReader()?.use { it.readText() }.orEmpty()
                if (ok) return text
                val error = runCatching { JSONObject(text) }.getOrNull()
                error?.asOptString("error")?.let {
                    throw ResponseErrorException(it, error.asOptString("error_description"), error.asOptString("error_uri"))
                }
                throw OpenPassException("HTTP ${connection.responseCode} from $path")
            } finally {
                connection.disconnect()
            }
        } catch (e: OpenPassException) {
            throw e
        } catch (e: Exception) {
            throw OpenPassException("Request to $path failed", e)
        }
    }

    private companion object {
        const val TAG = "OpenPassApi"
        const val PATH_TOKEN = "/v1/api/token"
        const val PATH_JWKS = "/.well-known/jwks"
        const val PATH_TELEMETRY = "/v1/api/telemetry/sdk_event"
    }
}
