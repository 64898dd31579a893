/*
 * Robolectric tests of the profile screen's sign-in, registration, token refresh, sign-out and
 * premium purchase, run against an identity provider stub and a BackendStub made for each test.
 * The order-0 rule points the app at both stubs before the order-1 compose rule launches
 * MainActivity, and undoes this afterwards. The test plays the browser's part: opened() takes the
 * URL the app sent to an activity, and browse() fetches the provider's redirect for that URL and
 * hands it to OAuthRedirectActivity. After that, waits poll for the result on screen.
 */
package uz.meduza.anime.ui.profile

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import backend.BackendStub
import idp.IdentityProviderStub
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import uz.meduza.anime.MainActivity
import uz.meduza.anime.forgetViewModelApplication
import uz.meduza.anime.core.auth.browser.OAuthRedirectActivity
import uz.meduza.anime.core.network.ApiClient

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp") // the whole profile in view
class ProfileTest {
    private val idp = IdentityProviderStub()
    private val backend = BackendStub().start()
    private val app = RuntimeEnvironment.getApplication()

    @get:Rule(order = 0) val stubs = object : ExternalResource() {
        // Read when the rule is built, before before() changes it, so after() can restore it for
        // later tests.
        val defaultUrl = ApiClient.baseUrl
        override fun before() {
            forgetViewModelApplication()
            // Both values are set before the activity launches, because the compose rule comes
            // later in the rule order.
            System.setProperty("oidc.issuer", idp.issuer); ApiClient.baseUrl = backend.url
        }
        override fun after() { idp.close(); backend.stop(); System.clearProperty("oidc.issuer"); ApiClient.baseUrl = defaultUrl }
    }
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    private fun waitFor(text: String) = until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** The page the app opened in the browser. */
    private fun opened(): String {
        var url: String? = null
        // nextStartedActivity removes the intent from the queue, so each call takes the next page
        // the app opened.
        until { url = shadowOf(app).nextStartedActivity?.dataString; url != null }
        return url!!
    }

    /** Waits for [condition] while the app's main-thread work runs. */
    private fun until(condition: () -> Boolean) = compose.waitUntil(5000) { compose.waitForIdle(); condition() }

    // The browser's part: the provider answers the page with a redirect, handed to the app's redirect activity.
    private fun browse(redirect: (String) -> String = { u -> OkHttpClient.Builder().followRedirects(false).build().newCall(Request.Builder().url(u).build()).execute().use { it.header("Location")!! } }) =
        opened().also { Robolectric.buildActivity(OAuthRedirectActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(redirect(it)))).create() }

    /**
     * browse() fetches the page with redirects turned off and delivers its Location header as a
     * VIEW intent. The username user1 appearing on screen marks success.
     */
    private fun signIn() { click("Profil"); click("Авторизация через Google"); browse(); waitFor("user1") }

    @Test fun eachSignInButtonBecomesTheBackendSessionAndAFailureSaysSo() {
        click("Profil"); click("Регистрация через Telegram")
        // No provider call happens here: the given redirect stands for a refusal, and the app must
        // show its failure text.
        browse { "com.example.app://callback?error=access_denied" } // the user turned the provider down
        waitFor("Не удалось войти. Проверьте интернет.")
        click("✕")
        compose.onNodeWithText("Не удалось войти. Проверьте интернет.").assertDoesNotExist()
        for (button in listOf("Авторизация через Google", "Регистрация через Telegram", "Войти по e-mail")) {
            click(button); browse(); waitFor("user1")
            // Only the two provider buttons expect the success message.
            if (button != "Войти по e-mail") compose.onNodeWithText("Успешный вход! Избранное синхронизировано.").assertExists()
            click("Chiqish"); waitFor(button)
        }
        // All three sign-ins end in a single account, the provider's user-1, because the stub's
        // nexa route finds that account by its id after the first time.
        assertEquals(listOf("user-1"), backend.accounts.map { it.nexaId })
    }

    @Test fun signedInShowsTheTokenFactsRefreshesAndSignsOut() {
        idp.tokenLifetimeSeconds = 30 // expired to the app (60 s leeway): refreshing renews it
        signIn()
        compose.onNodeWithText("user-1").assertExists()
        compose.onNodeWithText("Mavjud (offline_access)").assertExists()
        val before = idp.refreshCount
        click("Tokenni yangilash"); waitFor("Token muvaffaqiyatli yangilandi!")
        // Exactly one refresh reached the provider.
        assertEquals(before + 1, idp.refreshCount)
        click("Chiqish"); waitFor("Hisobdan chiqildi"); waitFor("Авторизация через Google")
        // Signing out must leave the stub with no access token. Its logout route drops the refresh
        // token and the access token it maps to.
        assertTrue(backend.accessTokens.isEmpty())

        click("Авторизация через Google"); browse(); waitFor("user1")
        click("Barcha qurilmalardan chiqish")
        // Signing out everywhere opens the provider's end-session page in the browser.
        assertTrue(browse().startsWith(idp.issuer + "/oidc/session/end"))
        waitFor("Авторизация через Google")
        assertTrue(backend.accessTokens.isEmpty())
    }

    @Test fun registerShowsTheProvidersPageAndCreatesTheAccount() {
        // Makes the first attempt collide: the stub's register route answers 409 with this message
        // for a known e-mail, whatever its letter case.
        backend.addAccount("taken@example.org", "other", "secret1")
        click("Profil"); click("E-mail bilan ro'yxatdan o'tish")
        // Searches the view tree depth-first for the first WebView.
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val web = compose.runOnIdle { find(compose.activity.window.decorView)!! }
        assertEquals(idp.issuer, shadowOf(web).lastLoadedUrl)
        val indicator = hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)
        compose.onNode(indicator).assertExists()
        // Robolectric's WebView loads nothing, so the test reports the finished page itself, and
        // the spinner must then go.
        compose.runOnUiThread { shadowOf(web).webViewClient.onPageFinished(web, idp.issuer) }
        compose.onNode(indicator).assertDoesNotExist()

        compose.onNodeWithText("E-mail").performTextInput("taken@example.org")
        compose.onNodeWithText("Foydalanuvchi nomi").performTextInput("newbie")
        compose.onNodeWithText("Parol").performTextInput("secret2")
        click("Hisob yaratish"); waitFor("Email is already registered")
        // The e-mail field is now found by its typed value rather than by its label.
        compose.onNodeWithText("taken@example.org").performTextReplacement("new@example.org")
        click("Hisob yaratish"); waitFor("newbie")
    }

    @Test fun premiumIsBoughtThroughAnOrderThatBecomesPaid() {
        signIn()
        click("Premium sotib olish")
        val page = opened()
        // single() also proves that the click made exactly one order.
        val order = backend.billing.orders.values.single()
        assertEquals("${backend.url}pay/${order.id}", page)
        click("To'lovni tekshirish")
        // While unpaid, the check only shows a toast.
        until { ShadowToast.getTextOfLatestToast() == "To'lov hali amalga oshirilmagan yoki kutilmoqda" }
        backend.billing.markPaid(order.id)
        click("To'lovni tekshirish"); waitFor("Premium")
        compose.onNodeWithText("Premium sotib olish").assertDoesNotExist()
    }
}
