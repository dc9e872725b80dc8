/*
 * Returns the system clock in milliseconds since the epoch.
 */
package com.cyvelin.auth.utils

/**
 * The clock that token checks compare against.
 */
internal class TimeUtils {
    fun currentTimeMs(): Long = System.currentTimeMillis()
}
