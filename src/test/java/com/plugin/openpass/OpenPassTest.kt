/*
 * Drives the whole OpenPass sign-in under Robolectric against a local SignInServer. Before each
 * test the base URL meta-data points at the server and GameRun starts; after each test the server
 * closes. signIn registers a fake Custom Tabs browser, starts sign-in through NativeManager, and
 * lets the login activity open the browser. It then fetches the authorize URL itself without
 * following redirects and delivers the returned Location to the activity as a new intent. The
 * tests cover tokens kept across a fresh init, sign-out, rejected redirects, a return without
 * redirect, meta-data checks, and refresh success and failure.
 */
package com.plugin.openpass

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.browser.customtabs.CustomTabsService
import com.cyvelin.auth.IllegalConfigurationException
import com.cyvelin.auth.OpenPassManager
import com.cyvelin.auth.ResponseErrorException
import com.cyvelin.auth.data.OpenPassTokens
import com.cyvelin.auth.flow.RefreshTokenFlowChangedListener
import com.cyvelin.auth.flow.RefreshTokenFlowClient
import com.cyvelin.auth.flow.RefreshTokenFlowState
import com.cyvelin.server.SignInServer
import com.zenbevio.csharp.GameRun
import com.zenbevio.csharp.NativeManager
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OpenPassTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = SignInServer()
    /**
     * Robolectric hands back the package's live ApplicationInfo, so edits to this bundle change
     * the meta-data the app sees at the next init.
     */
    private val metaData get() = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData

    @Before
    fun start() {
        metaData.putString("open_pass_base_url", server.baseUrl()) // the host app's setting
        GameRun.start()
    }

    @After
    fun stop() = server.close()

    /**
     * Registers, under one package, an activity that views https URLs and a service for the Custom
     * Tabs connection action; signIn then expects that package on the browser intent.
     */
    private fun installBrowser() {
        val pm = shadowOf(app.packageManager)
        val browser = ComponentName("com.android.chrome", "com.android.chrome.Main")
        pm.addActivityIfNotPresent(browser)
        pm.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https")
        })
        val tabs = ComponentName("com.android.chrome", "com.android.chrome.Tabs")
        pm.addServiceIfNotPresent(tabs)
        pm.addIntentFilterForService(tabs, IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))
    }

    /** Starts the sign-in as the game does; the browser asks the server for [email] and returns its redirect. */
    private fun signIn(email: String?, changeRedirect: (String) -> String = { it }): OpenPassLoginActivity {
        installBrowser()
        NativeManager.openPassStartSignIn()
        val login = Robolectric.buildActivity(OpenPassLoginActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        var browserIntent: Intent? = null
        // The browser intent may not exist yet when setup returns, so the test polls through
        // GameRun.waitFor and keeps the first one found.
        GameRun.waitFor { shadowOf(login.get()).nextStartedActivity?.also { browserIntent = it } != null }
        assertEquals("com.android.chrome", browserIntent!!.`package`)
        val authorize = Uri.parse(browserIntent!!.dataString)
        assertEquals("game-client", authorize.getQueryParameter("client_id"))
        assertEquals("S256", authorize.getQueryParameter("code_challenge_method"))
        // email is appended as an extra query parameter for the server. With null nothing is
        // added, a case redirectErrorsKeepNoTokens expects to end without tokens.
        val url = browserIntent!!.dataString + (email?.let { "&email=$it" } ?: "")
        val connection = URL(url).openConnection() as HttpURLConnection
        // Redirects are not followed, so the 302 Location, the app's redirect URI with its query
        // parameters, can be handed to the login activity.
        connection.instanceFollowRedirects = false
        assertEquals(302, connection.responseCode)
        // changeRedirect lets a test alter the redirect before delivery, as the state-mismatch
        // case does.
        login.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(changeRedirect(connection.getHeaderField("Location")))))
        GameRun.waitFor { login.get().isFinishing }
        return login.get()
    }

    @Test
    fun signInKeepsTheUserAcrossRestartsAndReportsTelemetry() {
        // openPassCheckSupport is false before sign-in and true after it. A successful sign-in
        // sends the start callback exactly once, with an empty string.
        assertFalse(NativeManager.openPassCheckSupport())
        signIn("ann@example.com")
        assertTrue(NativeManager.openPassCheckSupport())
        assertEquals(listOf(""), GameRun.sent("onOpenPassStartSignInCallback"))
        assertEquals("ann@example.com", NativeManager.openPassGetEmail())

        // A fresh init rebuilds the manager, so these tokens can only come from shared
        // preferences.
        OpenPassManager.init(app) // a restart
        assertEquals("ann@example.com", OpenPassManager.instance.currentTokens!!.idToken!!.email)
        // Copying with a null refresh token and round-tripping through JSON must keep it null.
        val withoutRefresh = OpenPassManager.instance.currentTokens!!.copy(refreshToken = null).toJson()
        assertNull(OpenPassTokens.fromJson(withoutRefresh)!!.refreshToken)
        // The two telemetry events may reach the server after sign-in finishes, so the test waits
        // for both names.
        GameRun.waitFor { server.events().map { it.getString("name") }.containsAll(listOf("web_flow_launched", "web_flow_complete")) }
    }

    @Test
    fun signOutClearsEmailAndTokens() {
        signIn("ann@example.com")
        NativeManager.openPassSignOut()
        assertEquals("", NativeManager.openPassGetEmail())
        assertNull(OpenPassManager.instance.currentTokens)
        // After sign-out a fresh init finds nothing stored, which shows the removal reached shared
        // preferences.
        OpenPassManager.init(app)
        assertNull(OpenPassManager.instance.currentTokens)
    }

    @Test
    fun redirectErrorsKeepNoTokens() {
        // Three failing redirects: a changed state, no email for the server, and tokens whose
        // lifetime ended 600 seconds ago, which the ID token check rejects.
        val failures = listOf<() -> Unit>(
            { signIn("ann@example.com") { it.replace(Regex("state=[^&]*"), "state=other") } },
            { signIn(null) },
            { server.tokenLifetimeSeconds = -600; signIn("ann@example.com") },
        )
        for (failure in failures) {
            failure()
            assertNull(OpenPassManager.instance.currentTokens)
            assertEquals("", NativeManager.openPassGetEmail())
        }
        // None of the failures sends a start-sign-in callback to the game.
        assertTrue(GameRun.sent("onOpenPassStartSignInCallback").isEmpty())

    }

    @Test
    fun returningFromTheBrowserWithoutARedirectEndsTheSignInWithAnError() {
        installBrowser()
        var result: String? = null
        OpenPassController.startSignIn(object : SignInCallback {
            override fun onCallback(error: String) { result = error }
        })
        val login = Robolectric.buildActivity(OpenPassLoginActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        GameRun.waitFor { shadowOf(login.get()).nextStartedActivity != null }
        // Pausing and resuming the login activity without delivering a redirect acts like the user
        // coming back from the browser. The activity must finish, and the callback must get a
        // non-empty error.
        login.pause().resume()
        assertTrue(login.get().isFinishing)
        assertFalse(result.isNullOrEmpty())
    }

    @Test
    fun configurationIsChecked() {
        // Three cases each raise IllegalConfigurationException: an ftp address fails the protocol
        // check, then a valid address fails for the missing redirect URI, and finally a null
        // bundle fails.
        metaData.putString("open_pass_base_url", "ftp:/x")
        assertThrows(IllegalConfigurationException::class.java) { OpenPassManager.init(app) }
        metaData.remove("open_pass_redirect_uri")
        metaData.putString("open_pass_base_url", server.baseUrl())
        assertThrows(IllegalConfigurationException::class.java) { OpenPassManager.init(app) }
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData = null // no meta-data at all
        assertThrows(IllegalConfigurationException::class.java) { OpenPassManager.init(app) }
    }

    @Test
    fun refreshKeepsNewTokens() {
        signIn("ann@example.com")
        val old = OpenPassManager.instance.currentTokens!!
        var completed: OpenPassTokens? = null
        val client = RefreshTokenFlowClient("game-client", OpenPassManager.instance)
        client.onRefreshTokenFlowChangedListener = object : RefreshTokenFlowChangedListener {
            override fun onComplete(tokens: OpenPassTokens) { completed = tokens }
        }
        // The stored refresh token is used. The tokens given to the listener must differ from the
        // old ones and become the manager's current tokens.
        client.refresh(old.refreshToken!!)
        GameRun.waitFor { client.isComplete }
        assertNotEquals(old, completed)
        assertEquals(completed, OpenPassManager.instance.currentTokens)
    }

    @Test
    fun refusedRefreshKeepsTheOldTokensAndIsReported() {
        signIn("ann@example.com")
        val old = OpenPassManager.instance.currentTokens
        var failed: Throwable? = null
        val client = RefreshTokenFlowClient("game-client", OpenPassManager.instance)
        client.onRefreshTokenFlowChangedListener = object : RefreshTokenFlowChangedListener {
            override fun onComplete(tokens: OpenPassTokens) {}
            override fun onError(error: Throwable) { failed = error }
        }
        // The server answers an unknown refresh token with invalid_grant, which reaches the
        // listener as ResponseErrorException. The stored tokens stay unchanged, and a
        // refresh_flow_refresh_failure event is reported.
        client.refresh("unknown")
        GameRun.waitFor { runBlocking { client.state.first() } is RefreshTokenFlowState.Error }
        assertEquals("invalid_grant", (failed as ResponseErrorException).name)
        assertEquals(old, OpenPassManager.instance.currentTokens)
        GameRun.waitFor { server.events().any { it.getString("name") == "refresh_flow_refresh_failure" } }
    }
}
