/*
 * Picks a browser package for opening Custom Tabs. It probes the package manager with a sample
 * https intent and keeps the handlers that also expose a Custom Tabs service. The default browser
 * wins when it qualifies and no app declares a host- or path-specific https filter. Otherwise the
 * candidates are ranked by a fixed preference list, and null comes back when no handler supports
 * Custom Tabs.
 */
package com.cyvelin.internal

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.browser.customtabs.CustomTabsService

internal object CustomTabsBrowserResolver {

    /**
     * Browser packages in order of preference.
     */
    private val PREFERRED_PACKAGES = listOf(
        "com.android.chrome",
        "com.google.android.apps.chrome",
        "com.android.chrome.beta",
        "com.android.chrome.dev"
    )

    fun findBrowserPackage(packageManager: PackageManager): String? {
        val anHttpsIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://cyvelin.com"))
        val browserActivityPackage =
            packageManager.resolveActivity(anHttpsIntent, 0)?.activityInfo?.packageName
        val browsersWithCustomTabs = packageManager
            .queryIntentActivities(anHttpsIntent, 0)
            .mapNotNull {
                // Asks whether this handler's package exposes CustomTabsService; packages without
                // it resolve to null and are dropped by mapNotNull.
                Intent().apply {
                    action = CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION
                    setPackage(it.activityInfo.packageName)
                }
                    .takeIf { customTabsIntent ->
                        packageManager.resolveService(customTabsIntent, 0) != null
                    }
                    ?.getPackage()
            }

        return if (browserActivityPackage != null && // Browser package check
            !hasDeepLinkHandler(packageManager, anHttpsIntent) && // Deep link no interception check
            browsersWithCustomTabs.contains(browserActivityPackage) // Custom tabs browser check
        ) {
            browserActivityPackage
        } else if (browsersWithCustomTabs.isNotEmpty()) {
            // Lowest preferred index wins and unlisted packages count as Int.MAX_VALUE, so an
            // unlisted first candidate survives only if no listed one follows. E.g. [a.browser,
            // com.android.chrome.beta, com.android.chrome] starts at a.browser (MAX), switches to
            // beta (2), then to chrome (0).
            val iterator = browsersWithCustomTabs.iterator()
            var chosenPackage: String = iterator.next()
            var priority = PREFERRED_PACKAGES.indexOf(chosenPackage)
                .takeIf { it >= 0 }
                ?: Int.MAX_VALUE
            // Find highest priority in preferred list
            while (iterator.hasNext()) {
                iterator.next().also { currentPackage ->
                    PREFERRED_PACKAGES.indexOf(currentPackage)
                        .takeIf { it >= 0 }
                        ?.let { currentPriority ->
                            if (priority > currentPriority) {
                                priority = currentPriority
                                chosenPackage = currentPackage
                            }
                        }
                }
            }

            chosenPackage
        } else null
    }

    private fun hasDeepLinkHandler(packageManager: PackageManager, intent: Intent): Boolean =
        runCatching {
            packageManager
                .queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER)
                .any { resolveInfo ->
                    resolveInfo.filter?.let {
                        // A filter naming authorities or paths marks an app claiming specific
                        // https links; a null filter or missing activityInfo counts as no handler,
                        // and any exception yields false.
                        it.countDataAuthorities() != 0 || it.countDataPaths() != 0
                    }
                        .let { it == true && resolveInfo.activityInfo != null }
                }
        }.getOrDefault(false)
}
