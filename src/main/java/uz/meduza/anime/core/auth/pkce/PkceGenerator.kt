/*
 * Creates a new PKCE S256 pair on each call. Thirty-two random bytes become the base64url
 * verifier, and the SHA-256 of the verifier's ASCII text, base64url-encoded, becomes the
 * challenge.
 */
package uz.meduza.anime.core.auth.pkce

import android.util.Base64

import java.security.MessageDigest
import java.security.SecureRandom

import kotlin.text.Charsets

/**
 * Generates PKCE (S256) code_verifier + code_challenge pairs.
 *
 * Per RFC 7636:
 *  - code_verifier:  random 43–128 chars, URL-safe base64 (no padding)
 *  - code_challenge: BASE64URL(SHA-256(code_verifier)), no padding
 */
object PkceGenerator {
    /**
     * 32 bytes give 43 characters: 256 bits at 6 bits per character is 42.67, rounded up.
     */
    private const val VERIFIER_BYTE_SIZE = 32  // → 43 chars in base64url
    private val secureRandom = SecureRandom()

    fun generate(): PkcePair {
        val bytes = ByteArray(VERIFIER_BYTE_SIZE)
        secureRandom.nextBytes(bytes)
        val verifier = Base64.encodeToString(
            bytes,
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP,
        )

        // The hash covers the encoded verifier text, not the raw bytes, so the verifier sent later
        // must match exactly.
        val digest = MessageDigest.getInstance("SHA-256")
        val challenge = Base64.encodeToString(
            digest.digest(verifier.toByteArray(Charsets.US_ASCII)),
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP,
        )

        return PkcePair(
            codeVerifier        = verifier,
            codeChallenge       = challenge,
            codeChallengeMethod = "S256",
        )
    }
}
