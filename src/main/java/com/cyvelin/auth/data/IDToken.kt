package com.cyvelin.auth.data

import com.cyvelin.auth.extensions.decodeJWTComponent

/**
 * Returns details about a logged in user
 *
 * @property issuerIdentifier The URL which the [IDToken] was issued from
 * @property subjectIdentifier An identifier between the ISP and the [issuerIdentifier] that uniquely identifies an account
 * @property audience The site to which the [IDToken] was issued to
 * @property expirationTime The time at which the [IDToken] expires
 * @property issuedTime The time when the [IDToken] was issued
 * @property email The email the user gave to OpenPass
 * @property givenName The users given name
 * @property familyName The users family name
 */
data class IDToken(
    val issuerIdentifier: String,
    val subjectIdentifier: String,
    val audience: String,
    val expirationTime: Long,
    val issuedTime: Long,
    val email: String? = null,
    val givenName: String? = null,
    val familyName: String? = null
) {
    companion object {
        private const val JWT_COMPONENT_COUNT = 3

        fun fromJWTToken(idTokenJWT: String): IDToken? {
            val components = idTokenJWT.split(".")
            // A JWT must have exactly three dot-separated segments, so any other count yields
            // null.
            if (components.size != JWT_COMPONENT_COUNT) return null

            // Only the middle payload segment is decoded, and null is returned if it cannot be.
            val payload = components[1].decodeJWTComponent() ?: return null
            // A missing iss, sub, aud, exp or iat claim, or a non-numeric exp or iat, makes the
            // whole result null; a name or email claim that is absent or not text is null.
            return IDToken(
                issuerIdentifier = payload["iss"]?.toString() ?: return null,
                subjectIdentifier = payload["sub"]?.toString() ?: return null,
                audience = payload["aud"]?.toString() ?: return null,
                expirationTime = payload["exp"]?.toString()?.toLongOrNull() ?: return null,
                issuedTime = payload["iat"]?.toString()?.toLongOrNull() ?: return null,
                email = payload["email"] as? String,
                givenName = payload["given_name"] as? String,
                familyName = payload["family_name"] as? String
            )
        }
    }
}
