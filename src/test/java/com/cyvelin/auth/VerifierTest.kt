/*
 * Tests IDTokenVerifier with tokens made in the test itself. A fresh 2048-bit RSA key is published
 * as a one-key JWKS with kid k1, and token signs an RS256 JWT whose claims default to a valid
 * issuer, audience and lifetime and can be changed per case. Each rejected token must raise
 * VerificationFailedException whose message, up to the first " (", equals the expected text.
 * logoLookup checks that logoForType returns the first PNG of two, null for a missing type, and
 * that forFileType returns null for "PNG".
 */
package com.cyvelin.auth

import com.cyvelin.auth.data.ClientDetails
import com.cyvelin.auth.data.ClientLogo
import com.cyvelin.auth.data.LogoType
import com.cyvelin.auth.data.logoForType
import com.cyvelin.auth.jwt.IDTokenVerifier
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.interfaces.RSAPublicKey
import java.util.Base64
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VerifierTest {
    private fun keys() = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    private val key = keys()
    private val now = System.currentTimeMillis() / 1000

    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    /**
     * BigInteger.toByteArray can add a leading zero sign byte, but JWK n and e are unsigned
     * big-endian values, so leading zeros are dropped.
     */
    private fun b64(n: BigInteger) = b64(n.toByteArray().dropWhile { it == 0.toByte() }.toByteArray())

    private val jwks = (key.public as RSAPublicKey).let {
        JSONObject().put("keys", JSONArray().put(JSONObject().put("kty", "RSA").put("kid", "k1").put("n", b64(it.modulus)).put("e", b64(it.publicExponent)))).toString()
    }

    private fun token(claims: JSONObject.() -> Unit = {}, signer: KeyPair = key): String {
        // now is in seconds, so exp lies ten minutes ahead and iat is now. claims is applied last,
        // so a test can override any default.
        val payload = JSONObject().put("iss", "https://issuer").put("aud", "client").put("exp", now + 600).put("iat", now).apply(claims)
        val input = b64("""{"alg":"RS256","kid":"k1"}""".toByteArray()) + "." + b64(payload.toString().toByteArray())
        val signature = Signature.getInstance("SHA256withRSA").apply { initSign(signer.private); update(input.toByteArray()) }.sign()
        return input + "." + b64(signature)
    }

    /**
     * The leeways are 0 for expiry and 60 for issue time. So exp of now-1 is already expired, and
     * iat of now+120 is 60 seconds beyond the allowed skew.
     */
    private fun verify(jwt: String) = IDTokenVerifier().verify(jwt, jwks, "https://issuer", "client", 0, 60)

    @Test
    fun verifierRules() {
        verify(token())
        // An array audience holding only the client passes; the rejected case below adds a second
        // audience and fails.
        verify(token({ put("aud", JSONArray().put("client")) }))
        // "a.b" has only two parts, so it fails before any signature or claim is checked.
        val rejected = mapOf(
            "Invalid signature" to token(signer = keys()),
            "Issuer doesn't match" to token({ put("iss", "https://other") }),
            "Audience doesn't match" to token({ put("aud", JSONArray().put("client").put("other")) }),
            "Token has expired" to token({ put("exp", now - 1) }),
            "Token not yet valid" to token({ put("iat", now + 120) }),
            "Invalid JWT" to "a.b",
        )
        for ((message, jwt) in rejected) {
            assertEquals(message, assertThrows(VerificationFailedException::class.java) { verify(jwt) }.message!!.substringBefore(" ("))
        }
    }

    @Test
    fun logoLookup() {
        val png = ClientLogo(LogoType.PNG, "https://l/a.png")
        val details = ClientDetails("id", "name", null, null, emptyList(), listOf(png, ClientLogo(LogoType.PNG, "https://l/b.png")))
        assertEquals(png, details.logoForType(LogoType.PNG))
        assertNull(details.logoForType(LogoType.SVG))
        assertEquals(LogoType.SVG, LogoType.forFileType("svg"))
        assertNull(LogoType.forFileType("PNG"))
    }
}
