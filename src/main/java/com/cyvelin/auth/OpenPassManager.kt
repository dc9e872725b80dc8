/*
 * Reads the OpenPass server address and redirect URI from the app's manifest meta-data. Start-up
 * fails with IllegalConfigurationException if either value is absent or blank, or if the address
 * is not an http or https URL with a host. There is one manager per process: init creates it and
 * replaces any earlier one, and instance throws until init has run. Tokens are loaded from private
 * shared preferences when the manager is built, replaced only after setTokensFromFlow has verified
 * the ID token, and removed by signOut, so they survive a restart.
 */
package com.cyvelin.auth

import android.content.Context
import android.os.Bundle
import com.cyvelin.auth.data.OpenPassTokens
import com.cyvelin.auth.extensions.metadata
import com.cyvelin.auth.jwt.IDTokenVerifier
import com.cyvelin.auth.network.OpenPassApi
import com.cyvelin.auth.utils.Logger
import java.net.URL
import org.json.JSONObject

/**
 * Holds the signed-in user's tokens, kept across restarts, and the configuration read from the
 * manifest's meta-data.
 */
class OpenPassManager private constructor(context: Context, metadata: Bundle?) {
    val logger = Logger()
    /**
     * "ftp:/x" parses as a URL but fails the protocol check. Text that cannot parse makes
     * runCatching yield null. Both cases end in IllegalConfigurationException.
     */
    val baseUrl: String = metadata.configValue(KEY_BASE_URL).also {
        val url = runCatching { URL(it) }.getOrNull()
        if (url == null || url.protocol !in setOf("http", "https") || url.host.isEmpty()) {
            throw IllegalConfigurationException("Invalid $KEY_BASE_URL: $it")
        }
    }
    val redirectUri: String = metadata.configValue(KEY_REDIRECT_URI)
    internal val apiClient = OpenPassApi(baseUrl, logger)

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @Volatile
    var currentTokens: OpenPassTokens? = prefs.getString(KEY_TOKENS, null)
        ?.let { runCatching { OpenPassTokens.fromJson(JSONObject(it)) }.getOrNull() }
        private set

    fun signOut() {
        currentTokens = null
        prefs.edit().remove(KEY_TOKENS).commit()
    }

    /** Verifies the ID token against the server's keys, then keeps the tokens. */
    internal fun setTokensFromFlow(tokens: OpenPassTokens, clientId: String, expiresAtLeeway: Long, issuedAtLeeway: Long) {
        // Verification runs before anything is stored; if it throws, the previous tokens stay in
        // memory and on disk. getJwks makes a blocking HttpURLConnection call, so this must not
        // run on the main thread.
        IDTokenVerifier().verify(
            tokens.idTokenJWT,
            apiClient.getJwks(),
            baseUrl,
            clientId,
            expiresAtLeeway,
            issuedAtLeeway,
            logger = logger
        )
        currentTokens = tokens
        prefs.edit().putString(KEY_TOKENS, tokens.toJson().toString()).commit()
    }

    companion object {
        private const val KEY_BASE_URL = "open_pass_base_url"
        private const val KEY_REDIRECT_URI = "open_pass_redirect_uri"
        private const val PREFS_NAME = "openpass_tokens"
        private const val KEY_TOKENS = "tokens"

        @Volatile
        private var manager: OpenPassManager? = null

        @JvmStatic
        val instance: OpenPassManager
            get() = manager ?: throw InitializationException("OpenPassManager.init was not called")

        @JvmStatic
        fun init(context: Context) {
            val app = context.applicationContext ?: context
            manager = OpenPassManager(app, app.metadata)
        }

        private fun Bundle?.configValue(key: String): String =
            this?.getString(key)?.takeIf { it.isNotBlank() }
                ?: throw IllegalConfigurationException("Missing meta-data $key")
    }
}
