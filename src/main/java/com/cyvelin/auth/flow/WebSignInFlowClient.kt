/*
 * Runs a browser sign-in in two calls. launchSignIn creates a PKCE verifier and a random state,
 * keeps both in this object and opens the authorize URL in a Custom Tabs browser. checkSignIn
 * reads the redirect, checks the state, exchanges the code with the kept verifier and hands the
 * tokens to the manager to verify and store. Progress is published through state (Initialized,
 * Launched, then Complete or Error) and the optional listener. The verifier and state live only in
 * memory, so checkSignIn must get the redirect of the latest launch on this same instance.
 */
package com.cyvelin.auth.flow

import android.app.Activity
import android.content.Intent
import com.cyvelin.auth.BrowserUnavailableException
import com.cyvelin.auth.OpenPassException
import com.cyvelin.auth.OpenPassManager
import com.cyvelin.auth.ResponseErrorException
import com.cyvelin.auth.extensions.encodeBase64URLSafe
import com.cyvelin.auth.utils.UrlUtils
import com.cyvelin.internal.CustomTabsBrowserResolver
import java.security.MessageDigest
import java.security.SecureRandom
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Signs the user in through the browser: the authorization code flow with PKCE.
 * @param clientId Your client id
 * @param manager The OpenPassManager instance
 */
public class WebSignInFlowClient @JvmOverloads constructor(
    clientId: String,
    manager: OpenPassManager,
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
) : SignInFlowClient(tag = TAG, manager = manager, clientId = clientId, dispatcher = dispatcher) {

    public var webSignInFlowListener: WebSignInFlowListener? = null

    private val _state = MutableStateFlow<WebSignInFlowState>(WebSignInFlowState.Initialized)

    /** Observe the current state of the web sign-in flow */
    public val state: Flow<WebSignInFlowState> = _state.asStateFlow()

    private val random = SecureRandom()
    private var codeVerifier: String? = null
    private var expectedState: String? = null

    /** Opens the authorize page in a browser that supports Custom Tabs. */
    public fun launchSignIn(activity: Activity) {
        // The verifier comes from 32 random bytes. The challenge is the SHA-256 of its ASCII text
        // in base64url, which the server recomputes from the code_verifier sent with the token
        // request.
        val verifier = randomText(32)
        val challenge = MessageDigest.getInstance("SHA-256")
            .digest(verifier.toByteArray(Charsets.US_ASCII)).encodeBase64URLSafe()
        val state = randomText(16)
        // If no Custom Tabs browser is found this throws before any field changes, so the previous
        // verifier and state stay in place.
        val browser = CustomTabsBrowserResolver.findBrowserPackage(activity.packageManager)
            ?: throw BrowserUnavailableException(isNotSupported = true)
        val urlUtils = UrlUtils()
        val url = urlUtils.prepareAuthenticationUrl(
            manager.baseUrl, clientId, manager.redirectUri, challenge, state, null, null, emptyMap()
        )
        // These are stored only after the browser and URL are ready. checkSignIn compares the
        // returned state with expectedState and sends this verifier.
        codeVerifier = verifier
        expectedState = state
        activity.startActivity(
            Intent(Intent.ACTION_VIEW, urlUtils.convertAuthorizeUrlToUri(url)).setPackage(browser)
        )
        reportInfo("web_flow_launched", "Sign-in launched")
        _state.update { WebSignInFlowState.Launched }
    }

    /** Handles the redirect that the browser sends back to the app. */
    public fun checkSignIn(intent: Intent) {
        val uri = intent.data
        scope.launch {
            try {
                // A redirect with no data, one arriving before any launch, or one whose state
                // differs fails here, before error or code is read. This keeps a stale or
                // unrelated redirect from reaching the token exchange.
                if (uri == null || expectedState == null || uri.getQueryParameter("state") != expectedState) {
                    throw OpenPassException("Sign-in state doesn't match")
                }
                // An error redirect such as error=access_denied becomes a ResponseErrorException
                // that carries the description and URI when present.
                uri.getQueryParameter("error")?.let {
                    throw ResponseErrorException(it, uri.getQueryParameter("error_description"), uri.getQueryParameter("error_uri"))
                }
                val code = uri.getQueryParameter("code") ?: throw OpenPassException("No authorization code")
                val tokens = manager.apiClient.getTokenFromAuthCode(clientId, code, codeVerifier!!, manager.redirectUri)
                manager.setTokensFromFlow(tokens, clientId, verifyExpiresAtLeeway, verifyIssuedAtLeeway)
                reportInfo("web_flow_complete", "Sign-in complete")
                webSignInFlowListener?.onComplete()
                _state.update { WebSignInFlowState.Complete }
            } catch (exception: OpenPassException) {
                reportError("web_flow_failure", "Sign-in failed", cause = exception)
                webSignInFlowListener?.onError(exception)
                _state.update { WebSignInFlowState.Error(exception) }
            }
        }
    }

    private fun randomText(bytes: Int): String = ByteArray(bytes).also(random::nextBytes).encodeBase64URLSafe()

    private companion object {
        const val TAG = "WebSignInFlowClient"
    }
}
