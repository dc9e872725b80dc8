package com.cyvelin.auth.extensions

import android.util.Base64

import org.json.JSONObject

internal fun String.decodeJWTComponent(): Map<String, Any>? {
    // Input that is not valid base64 gives null instead of an exception.
    val bytes = decodeBase64URLSafe() ?: return null
    // A payload that does not parse as a JSON object also gives null.
    val json = runCatching { JSONObject(bytes.toString(Charsets.UTF_8)) }.getOrNull() ?: return null
    // Nested values stay org.json types such as JSONObject, JSONArray or JSONObject.NULL.
    return json.keys().asSequence().map { it to json.get(it) }.toMap()
}

/** Deserialize from a url-safe base64 string */
internal fun String.decodeBase64URLSafe(): ByteArray? = runCatching {
    Base64.decode(this, Base64.URL_SAFE)
}.getOrNull()

/**
 * Parses the string as a JSON object and turns it into a Map<String, Any>.
 * null is returned when the string is not a valid JSON object.
 */
internal fun String.decodeJsonToMap(): Map<String, Any>? {
    val json = runCatching { JSONObject(this) }.getOrNull() ?: return null
    return json.keys().asSequence().map { it to json.get(it) }.toMap()
}
