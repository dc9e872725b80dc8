package com.cyvelin.auth.utils

import android.net.Uri
import java.net.URL
import java.net.URLEncoder
import kotlin.text.Charsets

/**
 * Utils that handles URL preparation, encoding, etc.
 */
internal class UrlUtils {

    /**
     * Prepares the authentication URL.
     *
     * @param authorizeBaseUrl The base url
     * @param clientId client id
     * @param redirectUri redirect uri, the one passed in SDK initialization
     * @param codeChallenge The code challenge, base64 encoded and hashed verifier
     * @param state The state, to validate.
     * @param loginHint The login hint. optional
     * @param disableLoginHintEditing set if you want to disable the user to edit the username from the given one. optional
     * @param additionalParams additional query params appended to the URL
     *
     * @return The URL
     */
    fun prepareAuthenticationUrl(
        authorizeBaseUrl: String,
        clientId: String,
        redirectUri: String,
        codeChallenge: String,
        state: String,
        loginHint: String?,
        disableLoginHintEditing: Boolean?,
        additionalParams: Map<String, String>
    ): URL {
        // This is the charset name that the String overload of URLEncoder.encode expects.
        val charsetName: String = Charsets.UTF_8.name()

        // A null loginHint or disableLoginHintEditing drops that pair entirely. Additional params
        // come after the fixed ones, and a key that repeats a fixed one appears twice in the
        // query.
        val parameters: List<Pair<String, String>> = listOfNotNull(
            QUERY_PARAM_CLIENT_ID to clientId,
            QUERY_PARAM_REDIRECT_URI to redirectUri,
            QUERY_PARAM_STATE to state,
            QUERY_PARAM_CODE_CHALLENGE to codeChallenge,
            QUERY_PARAM_CODE_CHALLENGE_METHOD to CODE_CHALLENGE_METHOD_S256,
            QUERY_PARAM_RESPONSE_TYPE to QUERY_PARAM_CODE,
            QUERY_PARAM_SCOPE to SCOPE_OPEN_ID,
            loginHint?.let { QUERY_PARAM_LOGIN_HINT to it },
            disableLoginHintEditing?.let { QUERY_PARAM_DISABLE_LOGIN_HINT_EDITING to it.toString() }
        ) + additionalParams.map { it.key to it.value }

        return URL(
            String.format(
                AUTHORIZE_URL,
                authorizeBaseUrl.trimEnd('/'),
                parameters
                    .map { (key, value) -> "$key=${URLEncoder.encode(value, charsetName)}" }
                    .reduce { acc, param -> "$acc&$param" }
            )
        )
    }

    /**
     * Converts the authorize URL to a URI.
     *
     * @param authorizeUrl The authorize URL
     *
     * @return The URI
     */
    fun convertAuthorizeUrlToUri(authorizeUrl: URL): Uri = Uri.parse(authorizeUrl.toString())

    private companion object {
        const val QUERY_PARAM_CLIENT_ID = "client_id"
        const val QUERY_PARAM_STATE = "state"
        const val QUERY_PARAM_CODE = "code"
        const val QUERY_PARAM_CODE_CHALLENGE = "code_challenge"
        const val QUERY_PARAM_CODE_CHALLENGE_METHOD = "code_challenge_method"
        const val QUERY_PARAM_DISABLE_LOGIN_HINT_EDITING = "disable_login_hint_editing"
        const val QUERY_PARAM_REDIRECT_URI = "redirect_uri"
        const val QUERY_PARAM_RESPONSE_TYPE = "response_type"
        const val QUERY_PARAM_LOGIN_HINT = "login_hint"
        const val QUERY_PARAM_SCOPE = "scope"
        const val SCOPE_OPEN_ID = "openid"
        const val CODE_CHALLENGE_METHOD_S256 = "S256"

        // The first %s is the base with trailing slashes removed, so no double slash appears
        // before "v1". The second %s is the joined query.
        const val AUTHORIZE_URL = "%s/v1/api/authorize?%s"
    }
}
