/*
 * Holds one process-wide Context; setAppContext must run before getAppContext, or the lateinit
 * read throws.
 */
package com.cyvelin.internal

import android.content.Context

internal object AppContextHolder {
    private lateinit var openContext: Context
    fun setAppContext(context: Context) {
        openContext = context
    }

    fun getAppContext(): Context = openContext
}
