/*
 * Checks three build-level facts under Robolectric: the platform name gives the SDK level, a PKCE
 * pair follows the S256 rule, and Compose resources can be read from the packaged files. The tests
 * share no state. The resource test first asks for the content provider by its authority, so that
 * it exists before Res is read.
 */
package uz.meduza.anime

import android.app.Application
import java.security.MessageDigest
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tortafen.composeapp.generated.resources.Res
import uz.meduza.anime.core.auth.pkce.PkceGenerator

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@OptIn(org.jetbrains.compose.resources.ExperimentalResourceApi::class)
class BuildJobsTest {
    @Test
    fun platformNameIsTheSdkLevel() {
        // "Android 35" ties this test to the SDK level Robolectric runs with; another target SDK
        // changes the expected string.
        assertEquals("Android 35", getPlatform().name)
    }

    @Test
    fun pkceChallengeIsTheHashOfTheVerifier() {
        val pair = PkceGenerator.generate()
        // The verifier must be exactly 43 characters long, using only the URL-safe Base64 alphabet
        // checked on the next line.
        assertEquals(43, pair.codeVerifier.length)
        assertTrue(pair.codeVerifier.matches(Regex("[A-Za-z0-9_-]+")))
        // The challenge is recomputed here on its own: the SHA-256 of the verifier's bytes,
        // Base64url-encoded without padding. A 32-byte digest always encodes to 43 characters.
        val hash = MessageDigest.getInstance("SHA-256").digest(pair.codeVerifier.toByteArray())
        assertEquals(Base64.getUrlEncoder().withoutPadding().encodeToString(hash), pair.codeChallenge)
        assertEquals("S256", pair.codeChallengeMethod)
        // Two generated verifiers must differ, which catches a fixed or reused value.
        assertNotEquals(pair.codeVerifier, PkceGenerator.generate().codeVerifier)
    }

    @Test
    fun resourcesAreReadFromComposeResources() = runBlocking {
        // Android creates the manifest's providers at start; Robolectric only when first asked.
        RuntimeEnvironment.getApplication().contentResolver
            .acquireContentProviderClient("uz.meduza.anime.resources.AndroidContextProvider")
        // The expected text includes the trailing newline, so the file must match exactly.
        assertEquals("hello resources\n", String(Res.readBytes("files/sample.txt")))
        // Only the end of the URI is fixed; whatever comes before the generated resources folder
        // is left unchecked.
        assertTrue(Res.getUri("files/sample.txt").endsWith("tortafen.composeapp.generated.resources/files/sample.txt"))
    }
}
