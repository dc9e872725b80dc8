/*
 * When Android creates this provider, it fills the app context holder and initialises the sign-in
 * manager before other components of the app are created. Its query, insert, update, delete and
 * getType methods are stubs that return null or zero.
 */
package com.plugin.openpass

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.cyvelin.auth.OpenPassManager
import com.cyvelin.internal.AppContextHolder

class OpenPassInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        // This is set first, because the controller's preferences and browser check read this
        // holder.
        AppContextHolder.setAppContext(context!!)
        OpenPassManager.init(context!!)
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }
}
