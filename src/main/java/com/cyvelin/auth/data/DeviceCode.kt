package com.cyvelin.auth.data

/**
 * Class that represents the Device Authorization request response.
 */
data class DeviceCode(
    val userCode: String,
    val verificationUri: String,
    val verificationUriComplete: String?,
    val expiryDurationMs: Long,
    val expiresTimeMs: Long
)
