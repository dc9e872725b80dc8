/*
 * Splits a compact JWT on dots and decodes the header and payload as base64url JSON. It exposes
 * the claims an ID token check reads: key id, issuer, audience, expiry and issue time. The third
 * part, the signature, stays undecoded in parts.
 */
package com.cyvelin.auth.jwt

import com.cyvelin.auth.extensions.asOptDouble
import com.cyvelin.auth.extensions.asOptString
import com.cyvelin.auth.extensions.asStringList
import com.cyvelin.auth.extensions.decodeBase64URLSafe
import java.util.Date
import org.json.JSONObject

/**
 * A decoded JSON Web Token; throws on a token that isn't three base64url JSON parts.
 */
internal class Jwt(jwt: String) {
    /**
     * Initializers run in declaration order, so parts, header and payload are set before keyId and
     * the claims below read them.
     */
    val parts: List<String> = jwt.split(".")

    private val header: JSONObject
    private val payload: JSONObject

    init {
        require(parts.size == 3) { "A JWT has three parts" }
        header = decode(parts[0])
        payload = decode(parts[1])
    }

    val keyId: String? = header.asOptString("kid")
    val issuer: String? = payload.asOptString("iss")
    val audience: List<String> = payload.asStringList("aud")
    /**
     * exp and iat are seconds since the epoch and may be fractional; 1700000000 becomes
     * Date(1700000000000).
     */
    val expiresAt: Date? = payload.asOptDouble("exp")?.let { Date((it * 1000).toLong()) }
    val issuedAt: Date? = payload.asOptDouble("iat")?.let { Date((it * 1000).toLong()) }

    private fun decode(part: String): JSONObject {
        val bytes = requireNotNull(part.decodeBase64URLSafe()) { "Not base64url" }
        return JSONObject(bytes.toString(Charsets.UTF_8))
    }
}
