package com.cyvelin.auth.extensions

import org.json.JSONArray
import org.json.JSONObject

/**
 * The cast to T is unchecked, so a wrong T only fails when an element is read.
 */
internal operator fun <T> JSONArray.iterator(): Iterator<T> =
    (0 until length()).asSequence().map { get(it) as T }.iterator()

internal fun JSONObject.asOptString(name: String): String? {
    return if (has(name)) optString(name) else null
}

internal fun JSONObject.asOptDouble(name: String): Double? {
    // A missing key and a non-numeric value both give NaN, so both map to null.
    return optDouble(name, Double.NaN).takeIf { !it.isNaN() }
}

internal fun JSONObject.asStringList(name: String): List<String> {
    // First try as a JSONArray
    runCatching {
        // The list is built inside runCatching, so a non-array value or a bad element falls
        // through to the single-string read.
        getJSONArray(name).iterator<String>().asSequence().toList()
    }.getOrNull()?.run { return this }

    // Then just try to fetch it as a single String
    return if (has(name)) listOf(getString(name)) else emptyList()
}
