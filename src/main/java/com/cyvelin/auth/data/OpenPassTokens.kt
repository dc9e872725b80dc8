package com.cyvelin.auth.data

import org.json.JSONObject

/**
 * Contains the ID Token JWT and access token
 *
 * @property idTokenJWT JWT which contains user details such as subject identifier and issuer identifier
 * @property accessToken Access token to be sent to a backend to make authenticated requests
 * @property tokenType The type of the token
 * @property expiresIn Expiration time of the access token in seconds since last fetched
 * @property idTokenExpiresIn Expiration time of the ID token in seconds since last fetched
 * @property refreshTokenExpiresIn Expiration time of the refresh token in seconds since last fetched. This value will be 0 if not provided
 * @property issuedAt The time in seconds the tokens were issued
 * @property expiresAt The time in seconds the access token expires
 * @property idTokenExpiresAt The time in seconds the ID token expires
 * @property refreshTokenExpiresAt The time in seconds the refresh token expires
 * @property refreshToken Refresh token that can be used to refetch an access token and possibly id token
 */
data class OpenPassTokens(
    val idTokenJWT: String,
    val accessToken: String,
    val refreshToken: String? = null,
    val tokenType: String,
    val expiresIn: Long,
    val idTokenExpiresIn: Long,
    val refreshTokenExpiresIn: Long,
    val issuedAt: Long
) {
    /**
     * This is null when the JWT cannot be parsed, but the tokens object is still built.
     */
    val idToken: IDToken? = IDToken.fromJWTToken(idTokenJWT)
    /**
     * For example, issuedAt 1000 and expiresIn 3600 give 4600.
     */
    val expiresAt: Long = expiresIn + issuedAt
    /**
     * When the lifetime defaulted to 0, this equals issuedAt.
     */
    val idTokenExpiresAt: Long = idTokenExpiresIn + issuedAt
    val refreshTokenExpiresAt: Long = issuedAt + refreshTokenExpiresIn

    companion object {
        /**
         * issuedAtMs is used only when the JSON has no issued_at. It is converted to seconds, so
         * 5500 becomes 5, and the default 0 gives issuedAt 0.
         */
        fun fromJson(json: JSONObject, issuedAtMs: Long = 0): OpenPassTokens? {
            return OpenPassTokens(
                idTokenJWT = json.opt("id_token")?.toString() ?: return null,
                accessToken = json.opt("access_token")?.toString() ?: return null,
                tokenType = json.opt("token_type")?.toString() ?: return null,
                expiresIn = json.opt("expires_in")?.toString()?.toLongOrNull() ?: return null,
                refreshToken = json.opt("refresh_token")?.takeUnless { it == JSONObject.NULL }?.toString(),
                refreshTokenExpiresIn = json.opt("refresh_token_expires_in")?.toString()?.toLongOrNull() ?: 0,
                idTokenExpiresIn = json.opt("id_token_expires_in")?.toString()?.toLongOrNull() ?: 0,
                issuedAt = json.opt("issued_at")?.toString()?.toLongOrNull() ?: (issuedAtMs / 1000)
            )
        }
    }

    /**
     * The keys match fromJson, and issued_at is written so that reloading keeps the original issue
     * time.
     */
    fun toJson(): JSONObject {
        return JSONObject(
            mapOf(
                "id_token" to this.idTokenJWT,
                "access_token" to this.accessToken,
                "refresh_token" to this.refreshToken,
                "token_type" to this.tokenType,
                "expires_in" to this.expiresIn,
                "id_token_expires_in" to this.idTokenExpiresIn,
                "refresh_token_expires_in" to this.refreshTokenExpiresIn,
                "issued_at" to this.issuedAt
            )
        )
    }
}
