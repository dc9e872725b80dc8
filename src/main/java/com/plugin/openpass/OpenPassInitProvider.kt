package com.plugin.openpass

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.cyvelin.auth.OpenPassManager
import com.cyvelin.internal.AppContextHolder

/**
 * Runs at process start, before Application.onCreate; its data methods are no-ops that return null
 * or 0.
 */
class OpenPassInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        // Called before OpenPassManager.init; keep this order.
        AppContextHolder.setAppContext(context!!)
        OpenPassManager.init(context!!)
        return true
    }

    override fun query(
        p0: Uri,
        p1: Array<out String>?,
        p2: String?,
        p3: Array<out String>?,
        p4: String?
    ): Cursor? {
        return null
    }

    override fun getType(p0: Uri): String? {
        return null
    }

    override fun insert(p0: Uri, p1: ContentValues?): Uri? {
        return null
    }

    override fun delete(p0: Uri, p1: String?, p2: Array<out String>?): Int {
        return 0
    }

    override fun update(p0: Uri, p1: ContentValues?, p2: String?, p3: Array<out String>?): Int {
        return 0
    }
}
