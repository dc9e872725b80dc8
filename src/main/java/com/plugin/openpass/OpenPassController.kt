/*
 * Keeps the signed-in email for a browser-based sign-in and connects callers to the login
 * activity. startSignIn stores one callback and opens OpenPassLoginActivity in a new task. The
 * activity, or a failed launch, ends in handleResult. handleResult reads the manager's current
 * tokens and saves their email under "email" in "op_data". When the email is non-empty it also
 * sends it to analytics, then fires and clears the callback. The app context must be set before
 * any call, because prefs and checkSupport both read AppContextHolder.
 */
package com.plugin.openpass

import android.content.Context
import android.content.Intent
import com.cyvelin.auth.OpenPassManager
import com.cyvelin.internal.AppContextHolder
import com.cyvelin.internal.CustomTabsBrowserResolver
import com.plugin.analytics.AnalyticsControl
import com.plugins.lib.base.SharedPreferencesUtils
import com.safedk.android.utils.Logger
import org.json.JSONObject

object OpenPassController {

    private val prefs: SharedPreferencesUtils by lazy { createPrefs() }
    /**
     * Holds only one pending callback, so a second startSignIn before a result replaces the first,
     * which then never fires.
     */
    private var callback: SignInCallback? = null

    private fun createPrefs(): SharedPreferencesUtils {
        return SharedPreferencesUtils(AppContextHolder.getAppContext(), "op_data")
    }

    @JvmStatic
    fun checkSupport(): Boolean {
        val packageManager = AppContextHolder.getAppContext().packageManager
        // Supported only when a matching browser package is found on the device.
        return CustomTabsBrowserResolver.findBrowserPackage(packageManager) != null
    }

    @JvmStatic
    fun email(): String {
        // Returns an empty string after signOut or when the last result had no tokens.
        return prefs.get("email", "")
    }

    @JvmStatic
    fun signOut() {
        // Clear the email from preferences and sign out from the OpenPass manager
        prefs.put("email", "").commit()
        OpenPassManager.instance.signOut()
    }

    @JvmStatic
    fun startSignIn(callback: SignInCallback) {
        this.callback = callback

        try {
            val intent = Intent(AppContextHolder.getAppContext(), OpenPassLoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivityWithLog(AppContextHolder.getAppContext(), intent)
        } catch (e: Exception) {
            // A failed launch still goes through handleResult, so the caller's callback fires.
            handleResult("start activity error")
        }
    }

    fun handleResult(error: String) {
        val currentTokens = OpenPassManager.instance.currentTokens
        // Empty when there are no tokens, and that empty value overwrites any email saved earlier.
        val email = currentTokens?.idToken?.email ?: ""
        prefs.put("email", email).commit()
        if (email.isNotEmpty()) {
            val jsonObject = JSONObject()
            runCatching {
                jsonObject.put("sdk_email", email)
            }
            AnalyticsControl.setUserProperties(jsonObject)
        }
        callback?.onCallback(error)
        // Cleared so that a repeated result does not reach the same caller twice.
        callback = null
    }

    // Logs the call before starting the activity; a null intent is ignored
    @JvmStatic
    fun startActivityWithLog(context: Context, intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) {
            return
        }
        context.startActivity(intent)
    }
}
