package com.cyvelin.auth.data

/**
 * Contains the [type] and [url] of the Logo to be displayed by this SDK
 */
data class ClientLogo(
    val type: LogoType,
    val url: String
)
