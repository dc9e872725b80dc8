package com.cyvelin.auth.jwt

import com.cyvelin.auth.VerificationFailedException
import com.cyvelin.auth.extensions.decodeBase64URLSafe
import com.cyvelin.auth.utils.Logger
import com.cyvelin.auth.utils.TimeUtils
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.RSAPublicKeySpec
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

internal class IDTokenVerifier {

    private companion object {
        const val JWKS_KEY_ID = "kid"
        const val JWKS_PUBLIC_KEY_EXP = "e"
        const val JWKS_PUBLIC_KEY_MOD = "n"
        const val JWKS_ALGO_FAMILY = "kty"   // key type family of the signing key, e.g. RSA
        const val ALGO_RSA = "RSA"

        const val TAG = "IDTokenVerifier"
    }

    @Throws(VerificationFailedException::class)
    fun verify(
        jwt: String,
        jwks: String,
        tokenIssuer: String,
        clientId: String?,
        expiresAtLeeway: Long,
        issuedAtLeeway: Long,
        timeUtils: TimeUtils = TimeUtils(),
        logger: Logger? = null
    ) {
        // Any parse failure of the token is reported as VerificationFailedException, not as the
        // underlying exception.
        val decodedJWT = runCatching { Jwt(jwt) }.getOrNull() ?: throw VerificationFailedException("Invalid JWT")

        // The signature is checked before any claim is compared, so claims are only trusted once
        // the key has verified them.
        verifySignature(decodedJWT, jwks)

        // Verify issuer
        if (decodedJWT.issuer != tokenIssuer) {
            throwError(logger, "Issuer doesn't match (decoded: ${decodedJWT.issuer}, actual: $tokenIssuer)")
        }
        // Verify audience
        if (clientId != null) {
            // When clientId is given, the audience must hold exactly one entry equal to it; a null
            // clientId skips this check.
            if (decodedJWT.audience.size != 1 || decodedJWT.audience[0] != clientId) {
                throwError(logger, "Audience doesn't match (decoded: ${decodedJWT.audience}, actual: $clientId)")
            }
        }
        // Verify expiration time
        if (decodedJWT.expiresAt == null || !afterWithLeeway(decodedJWT.expiresAt, timeUtils.currentTimeMs(), expiresAtLeeway)) {
            throwError(logger, "Token has expired")
        }
        // Verify issued at time
        if (decodedJWT.issuedAt == null || !beforeWithLeeway(decodedJWT.issuedAt, timeUtils.currentTimeMs(), issuedAtLeeway)) {
            throwError(logger, "Token not yet valid")
        }
    }

    @Throws(VerificationFailedException::class)
    private fun verifySignature(jwt: Jwt, jwks: String) {
        // A missing or malformed "keys" array becomes empty, which ends in "No matching well known
        // key".
        val keys = runCatching { JSONObject(jwks).getJSONArray("keys") }.getOrDefault(JSONArray())
        // The first entry matching RSA and the token's key id is used; if that key can't be built,
        // the null also ends in the no-match exception.
        val key = (0 until keys.length()).asSequence().map { index -> runCatching { keys.get(index) as JSONObject }.getOrDefault(JSONObject()) }
            .filter { it.optString(JWKS_ALGO_FAMILY).equals(ALGO_RSA, ignoreCase = true) && it.opt(JWKS_KEY_ID) == jwt.keyId }
            .map { toPublicKey(it) }
            .firstOrNull() ?: throw VerificationFailedException("No matching well known key")

        val signature = Signature.getInstance("SHA256withRSA")
        signature.initVerify(key)

        // The signed input is the header and payload segments exactly as they appear in the token.
        val messageToVerify = "${jwt.parts[0]}.${jwt.parts[1]}".toByteArray(StandardCharsets.UTF_8)
        // Any failure decoding or checking the signature counts as an invalid signature.
        val signatureValid = try {
            val decodedSignature = jwt.parts[2].decodeBase64URLSafe()
            signature.update(messageToVerify)
            signature.verify(decodedSignature)
        } catch (e: Exception) {
            false
        }
        if (!signatureValid) throw VerificationFailedException("Invalid signature")
    }

    private fun throwError(logger: Logger?, error: String): Nothing {
        logger?.e(TAG) { error }
        throw VerificationFailedException(error)
    }

    /**
     * Checks whether the date plus a given leeway interval is after the current time.
     *
     * @param date            the date to check.
     * @param currentTimeMs   Current time in milliseconds to compare.
     * @param leewayInSeconds the leeway to add to the date before the comparison.
     * @return true if date plus leeway is after the current time, false otherwise.
     */
    private fun afterWithLeeway(date: Date, currentTimeMs: Long, leewayInSeconds: Long): Boolean  {
        // With expiresAt at 1,000,000 ms and a leeway of 60 s, the token passes while now is
        // before 1,060,000 ms.
        return Date(date.time + leewayInSeconds * 1000).after(Date(currentTimeMs))
    }

    /**
     * Checks whether the date minus a given leeway interval is before the current time.
     *
     * @param date            the date to check.
     * @param currentTimeMs   Current time in milliseconds to compare.
     * @param leewayInSeconds the leeway to subtract from the date before the comparison.
     * @return true if date minus leeway is before the current time, false otherwise.
     */
    private fun beforeWithLeeway(date: Date, currentTimeMs: Long, leewayInSeconds: Long): Boolean {
        // With issuedAt at 1,000,000 ms and a leeway of 60 s, the token passes once now is after
        // 940,000 ms.
        return Date(date.time - leewayInSeconds * 1000).before(Date(currentTimeMs))
    }

    /**
     * Transforms JSONObject to a public key.
     *
     * @param   json container the data.
     * @return public key, or null if it can't be built.
     */
    private fun toPublicKey(json: JSONObject): PublicKey? = runCatching {
        val keyFactory = KeyFactory.getInstance(ALGO_RSA)
        // Signum 1 reads the bytes as an unsigned big-endian value, so a leading high bit can't
        // make the value negative.
        val mod = BigInteger(1, json.getString(JWKS_PUBLIC_KEY_MOD).decodeBase64URLSafe())
        val exp = BigInteger(1, json.getString(JWKS_PUBLIC_KEY_EXP).decodeBase64URLSafe())
        keyFactory.generatePublic(RSAPublicKeySpec(mod, exp))
    }.getOrNull()
}
