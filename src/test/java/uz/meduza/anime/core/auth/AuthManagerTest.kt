/*
 * Drives AuthManager's sign-in, session restore, token refresh and sign-out against
 * IdentityProviderStub, with the test acting as the browser. Each AuthManager call runs in an IO
 * coroutine. Meanwhile the test takes the page it launched from the shadow application, follows
 * one redirect with an OkHttp client that does not follow redirects, and hands the resulting URI
 * to the activity the manifest resolves for it. Before each test the issuer property and the auth
 * context are set; after it the provider is closed and the property cleared. Tokens stored in
 * SecureStorage outlive one AuthManager instance, which is what the restore test relies on.
 */
package uz.meduza.anime.core.auth

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import idp.IdentityProviderStub
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import uz.meduza.anime.core.auth.model.AuthState
import uz.meduza.anime.core.auth.network.installNexaAuth
import uz.meduza.anime.core.auth.storage.AndroidAuthContext
import uz.meduza.anime.core.auth.storage.SecureStorage

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthManagerTest {
    private val idp = IdentityProviderStub()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Redirects are not followed, so follow() can read the provider's Location header itself.
     */
    private val http = OkHttpClient.Builder().followRedirects(false).build()

    @Before fun start() {
        System.setProperty("oidc.issuer", idp.issuer + "/") // ends with a slash, as the default issuer does
        AndroidAuthContext.context = app // as the app does when it starts
    }

    @After fun stop() {
        idp.close()
        System.clearProperty("oidc.issuer")
    }

    // The browser's part: it opens the URL OAuthBrowser launched, and the provider redirects.
    private fun follow(url: String) = http.newCall(Request.Builder().url(url).build()).execute().use { it.header("Location")!! }

    // ... and hands the redirect to the activity the manifest registers for it.
    private fun deliver(uri: String) {
        // ACTION_VIEW with the BROWSABLE category is how a browser opens a link, so resolution
        // finds the activity registered for this redirect.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE)
        val name = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        // The resolved class is loaded by name and created with the redirect intent, so its
        // onCreate handles the URI as it would on a device.
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).create()
    }

    /** The page OAuthBrowser launched next. */
    private fun launched(): String {
        var launched = shadowOf(app).nextStartedActivity
        // Polls up to 3001 times, 10 ms apart (about 30 s), because the call on the IO thread
        // starts the activity asynchronously. The elvis chain sleeps only while nothing has
        // started yet.
        for (i in 0..3000) launched = launched ?: shadowOf(app).nextStartedActivity ?: null.also { Thread.sleep(10) }
        return launched!!.dataString!!
    }

    private fun <T> browsing(browser: (String) -> Unit = { deliver(follow(it)) }, call: suspend () -> T): T = runBlocking {
        // The call starts first on IO, where it can wait for the redirect while this thread plays
        // the browser. The result is awaited only after browser() returns.
        val result = async(Dispatchers.IO) { call() }
        browser(launched())
        result.await()
    }

    private fun signedIn() = AuthManager().also { m -> assertTrue(browsing { m.signIn() }.isSuccess) }
    private fun AuthManager.session() = authState.value as AuthState.Authenticated
    /**
     * null means no tokens are stored under this key.
     */
    private fun storedTokens() = SecureStorage().get("oidc_auth_tokens")

    @Test fun signInAuthenticatesWithTheProfileAndStoresTheTokens() {
        val m = AuthManager()
        // telegramLogin goes through the same browser round trip and returns a Boolean. The
        // profile values come from the provider's user.
        assertTrue(browsing { m.telegramLogin() })
        val s = m.session()
        assertEquals("user-1", s.user?.sub)
        assertEquals("user1", s.user?.username)
        assertTrue(storedTokens()!!.contains(s.tokens.accessToken))
    }

    @Test fun aRedirectWithAnotherStateFails() {
        val m = AuthManager()
        // Only the state parameter of the real redirect is replaced. The manager must reject it
        // with a message starting "State mismatch" and move to Error.
        val r = browsing({ deliver(follow(it).replace(Regex("state=[^&]*"), "state=forged")) }) { m.signIn() }
        assertTrue(r.exceptionOrNull()!!.message!!.startsWith("State mismatch"))
        assertTrue(m.authState.value is AuthState.Error)
    }

    @Test fun aSignInStartedAgainWhileTheFirstWaitsSucceeds() {
        val m = AuthManager()
        // The first sign-in runs in its own scope and is not awaited yet. Its page is taken and
        // never answered.
        val first = CoroutineScope(Dispatchers.IO).async { m.signIn() }
        launched() // the user leaves that page unanswered and starts again
        // The browser first waits until the first call has ended. This shows that starting again
        // ends the pending call instead of waiting for it. Only then is the second page answered.
        val second = browsing({ runBlocking { first.await() }; deliver(follow(it)) }) { m.signIn() }
        assertTrue(second.isSuccess)
        assertTrue(runBlocking { first.await() }.isFailure)
        assertEquals("user-1", m.session().user?.sub)
    }

    @Test fun aNewManagerRestoresTheSessionRefreshingAnExpiredOne() {
        idp.tokenLifetimeSeconds = 30 // valid at the provider, expired to the app (60 s leeway)
        val old = signedIn().session().tokens
        // A fresh manager, with no sign-in call, must reach Authenticated from the stored tokens
        // within 5 s. A different access token shows that the expired one was refreshed.
        val restored = runBlocking { withTimeout(5000) { AuthManager().authState.first { it is AuthState.Authenticated } } }
        restored as AuthState.Authenticated
        assertNotEquals(old.accessToken, restored.tokens.accessToken)
        assertEquals("user-1", restored.user?.sub)

        idp.revoke(restored.tokens.refreshToken)
        // Once the refresh token is revoked, the restore attempt must give Unauthenticated and
        // delete the stored tokens.
        assertEquals(AuthState.Unauthenticated, runBlocking { AuthManager().checkExistingSession() })
        assertNull(storedTokens())
    }

    @Test fun concurrentCallersShareOneRefresh() {
        idp.tokenLifetimeSeconds = 30
        val m = signedIn()
        val old = m.session().tokens.accessToken
        // Tokens from the refresh last an hour, so the single new token stays valid for all four
        // callers.
        idp.tokenLifetimeSeconds = 3600
        val before = idp.refreshCount
        val tokens = runBlocking { List(4) { async(Dispatchers.Default) { m.getValidAccessToken() } }.awaitAll() }
        // The count rises by exactly one even though four callers on Default asked at once, and
        // every caller gets the same token.
        assertEquals(before + 1, idp.refreshCount)
        assertEquals(setOf(m.session().tokens.accessToken), tokens.toSet())
        assertNotEquals(old, tokens[0])
    }

    @Test fun signOutEndsTheSessionAtTheProviderToo() {
        val m = signedIn()
        val tokens = m.session().tokens
        var endSessionUrl = ""
        // signOut(true) launches the provider's end-session page; the captured URL must carry the
        // id token as id_token_hint.
        assertTrue(browsing({ endSessionUrl = it; deliver(follow(it)) }) { m.signOut(true) }.isSuccess)
        assertEquals(tokens.idToken, Uri.parse(endSessionUrl).getQueryParameter("id_token_hint"))
        assertEquals(AuthState.Unauthenticated, m.authState.value)
        assertNull(storedTokens())
        // Local state is already cleared at this point. The loop gives the provider up to about 5
        // s (501 checks, 10 ms apart) to show the refresh token as inactive.
        for (i in 0..500) if (idp.isActive(tokens.refreshToken!!)) Thread.sleep(10)
        assertTrue(!idp.isActive(tokens.refreshToken!!))
    }

    @Test fun nexaAuthSendsTheBearerTokenAndRefreshesAfter401() = runBlocking {
        idp.tokenLifetimeSeconds = 30
        val m = signedIn()
        // installNexaAuth lets this Ktor client send m's bearer token with each request.
        val client = HttpClient(OkHttp) { installNexaAuth(m) }
        val before = idp.refreshCount
        assertTrue(client.get(m.config.userInfoEndpoint).bodyAsText().contains("user-1"))
        // The first request must succeed with no refresh.
        assertEquals(before, idp.refreshCount)
        idp.revoke(m.session().tokens.accessToken) // the provider now answers 401
        // The revoked token makes the provider answer 401. The body still has the user and the
        // count rose by one, so the client refreshed once and repeated the request.
        assertTrue(client.get(m.config.userInfoEndpoint).bodyAsText().contains("user-1"))
        assertEquals(before + 1, idp.refreshCount)
    }
}
