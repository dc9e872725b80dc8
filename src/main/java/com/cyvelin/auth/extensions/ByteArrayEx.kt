package com.cyvelin.auth.extensions

import android.util.Base64

/** Serialize to a url-safe base64 string without padding and line feeds */
internal fun ByteArray.encodeBase64URLSafe(): String =
    Base64.encodeToString(this, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
