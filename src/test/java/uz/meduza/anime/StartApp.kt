package uz.meduza.anime

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import backend.BackendStub
import idp.IdentityProviderStub
import java.io.File
import java.nio.ByteBuffer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import uz.meduza.anime.core.network.ApiClient

/**
 * The start command (README, not part of the test run): the app as a user starts it, MeduzaApp and
 * MainActivity, against the stand-ins started here. Leaves target/start.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1800dp")
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        val backend = BackendStub().start()
        val idp = IdentityProviderStub()
        ApiClient.baseUrl = backend.url
        System.setProperty("oidc.issuer", idp.issuer)
        // The native graphics' buffer classes looked up on this thread first: a first lookup on an
        // image loader's thread aborts the JVM.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4))
        try {
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                compose.waitUntil(20_000) { compose.onAllNodesWithText("KUTILAYOTGAN PREMYERALAR").fetchSemanticsNodes().isNotEmpty() }
                // Let the images arrive.
                repeat(30) { Thread.sleep(100); compose.mainClock.advanceTimeBy(100) }
                val file = File("target/start.png")
                scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    val image = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(image))
                    file.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                println("Screenshot: ${file.absolutePath}")
                compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
                    generateSequence(listOf(root)) { level -> level.flatMap { it.children }.takeIf { it.isNotEmpty() } }
                        .flatten()
                        .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }
                        .forEach { println(it) }
                }
            }
        } finally {
            idp.close()
            backend.stop()
        }
    }
}
