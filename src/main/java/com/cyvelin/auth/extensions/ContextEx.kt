package com.cyvelin.auth.extensions

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

/** All metadata that may or may not exist in the manifest; null when the manifest declares none */
internal val Context.metadata: Bundle?
    get() = packageManager.getApplicationInfoCompat(packageName, flags = PackageManager.GET_META_DATA).metaData

/**
 * From Android 13 (TIRAMISU) the flags go in ApplicationInfoFlags; older releases only have the
 * Int overload.
 */
private fun PackageManager.getApplicationInfoCompat(packageName: String, flags: Int = 0): ApplicationInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(flags.toLong()))
} else {
    getApplicationInfo(packageName, flags)
}
