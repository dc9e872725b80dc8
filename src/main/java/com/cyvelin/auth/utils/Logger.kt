/*
 * Passes messages to android.util.Log. e also hands an optional throwable to Log, which prints its
 * stack trace.
 */
package com.cyvelin.auth.utils

import android.util.Log

/**
 * Writes the SDK's messages to the Android log; messages are built only when logged.
 */
class Logger {
    fun i(tag: String, message: () -> String) {
        Log.i(tag, message())
    }

    fun e(tag: String, throwable: Throwable? = null, message: () -> String) {
        Log.e(tag, message(), throwable)
    }
}
