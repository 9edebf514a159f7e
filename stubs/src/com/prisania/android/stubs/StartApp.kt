/*
 * The start: runs the real MainActivity under Robolectric against the stand-in of the site's API
 * (SiteApiStub) and prints the texts that the home screen shows. Run it with
 * `mvn -q test -Dtest=StartApp`.
 */
package com.prisania.android.stubs

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.prisania.android.MainActivity
import kotlinx.coroutines.Dispatchers
import okhttp3.mockwebserver.MockWebServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private val server = MockWebServer().apply {
        dispatcher = SiteApiStub()
        start()
        System.setProperty("prisania.base_url", url("/").toString())
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>(Dispatchers.Main)

    @Test
    fun start() {
        // Done once the three calls of the first load were answered and the screen stays the same.
        var shown = emptyList<String>()
        rule.waitUntil(20_000) {
            val now = texts()
            (server.requestCount >= 3 && now == shown).also {
                shown = now
                Thread.sleep(300)
            }
        }
        println("Home screen of ${server.url("/")}:\n" + shown.joinToString("\n") { "  $it" })
        server.shutdown()
    }

    private fun texts(): List<String> {
        fun walk(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                node.children.flatMap(::walk)
        return rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap(::walk)
    }
}
