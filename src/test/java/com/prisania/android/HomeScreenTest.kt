/*
 * Drives the real MainActivity under Robolectric against a MockWebServer that dispatches to
 * SiteApiStub, and checks what the screen shows and which paths were requested. Field initialisers
 * start the server and put its address in the prisania.base_url property before the compose rule
 * launches the activity. Tests change the site's answers in two ways: they rewrite a per-test copy
 * of stubs/site.json, which the stub reads again on each request, or they swap server.dispatcher.
 * Every wait polls the semantics tree for up to ten seconds.
 */
package com.prisania.android

import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.prisania.android.stubs.SiteApiStub
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** What the home screen does, each through MainActivity against the stand-in of the site's API. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    /**
     * Because each test gets its own copy, editData never alters stubs/site.json itself.
     */
    private val data = File.createTempFile("site", ".json").apply {
        deleteOnExit()
        writeText(File("stubs/site.json").readText())
    }
    private val stub = SiteApiStub(data)
    private val server = MockWebServer().apply {
        dispatcher = stub
        start()
        System.setProperty("prisania.base_url", url("/").toString())
    }
    /**
     * Paths build up across calls, because takeRequest removes each recorded request from the
     * server's queue.
     */
    private val paths = mutableListOf<String>()

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>(Dispatchers.Main)

    @After
    fun stop() = server.shutdown()

    private fun shown(text: String, substring: Boolean = false) =
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(text: String, substring: Boolean = false) =
        rule.waitUntil(10_000) { shown(text, substring) }

    private fun waitGone(text: String) = rule.waitUntil(10_000) { !shown(text) }

    /** The paths the server was asked for so far, queries included. */
    private fun requests(): List<String> {
        // A zero timeout returns null once the queue is empty, which ends the sequence.
        generateSequence { server.takeRequest(0, TimeUnit.MILLISECONDS) }.forEach { paths += it.path!! }
        return paths
    }

    /**
     * Parses the file, edits it in place and writes it all back; the app only sees the change on
     * its next request.
     */
    private fun editData(edit: JsonObject.() -> Unit) =
        data.writeText(JsonParser.parseString(data.readText()).asJsonObject.apply(edit).toString())

    /**
     * Replaces the box's text rather than appending to it; typing alone starts no load.
     */
    private fun type(text: String) = rule.onNode(hasSetTextAction()).performTextReplacement(text)

    @Test
    fun launchShowsSiteNameChipsAndGrid() {
        waitFor("Prisania 影视")
        waitFor("功夫之王")
        rule.onNodeWithContentDescription("Prisania 影视").assertExists()
        // The logo is fetched from the stub's server, so its path shows up among the requests.
        rule.waitUntil(10_000) { "/upload/site/logo.png" in requests() }
        listOf("全部", "电影", "剧集", "动漫").forEach { assertTrue(it, shown(it)) }
        // A child category and a disabled one make no chip.
        assertFalse(shown("动作片") || shown("综艺"))
        listOf("2019 · 中国", "繁花", "中国", "山海情", "2021", "星辰大海").forEach { assertTrue(it, shown(it)) }
        // The first load asks for hits in all categories: selectedTypeId is 0, so no type_id is
        // sent, with offset 0 and limit 40 as homeScreenLoad sends them.
        assertTrue("/api.php/vod/get_list?offset=0&limit=40&orderby=hits" in requests())
    }

    @Test
    fun chipListsItsCategoryAndFallsBackToAllWhenGone() {
        waitFor("繁花")
        rule.onNodeWithText("电影").performClick()
        waitGone("繁花")
        listOf("功夫之王", "星际穿越", "星际迷航").forEach { assertTrue(it, shown(it)) }
        // The chip's click reloads with its type_id and hits order, and the stub also includes
        // titles from child categories.
        assertTrue("/api.php/vod/get_list?offset=0&limit=40&type_id=1&orderby=hits" in requests())

        // Disabling the selected first category drops its chip. homeScreenLoad then resets
        // selectedTypeId to 0, and that change brings the all view back.
        editData { getAsJsonArray("types")[0].asJsonObject.addProperty("type_status", 0) }
        rule.onNodeWithText("刷新").performClick()
        waitFor("繁花")
        rule.onNodeWithText("全部").assertIsSelected()
        assertFalse(shown("电影"))
    }

    @Test
    fun serverMessageOrFailedCallReplacesTheGrid() {
        waitFor("功夫之王")
        // Only the list call gets the maintenance answer; the site info and categories still come
        // from the stub.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if ("vod/get_list" in request.path!!) MockResponse().setBody("""{"code":0,"msg":"数据维护中"}""")
                else stub.dispatch(request)
        }
        rule.onNodeWithText("刷新").performClick()
        waitFor("数据维护中")
        // The message takes the grid's place, although homeScreenLoad keeps the earlier rows on a
        // non-1 code.
        assertFalse(shown("功夫之王"))

        // Once the server is shut down the connection is refused, and homeScreenLoad's catch shows
        // the exception's message.
        server.shutdown()
        rule.onNodeWithText("刷新").performClick()
        waitFor("Failed to connect", substring = true)
    }

    @Test
    fun blankSiteNameFallsBackToTheHost() {
        editData { getAsJsonObject("site").addProperty("site_name", "  ") }
        // Recreating the activity makes it load the site info again, now with the blank name.
        rule.activityRule.scenario.recreate()
        // The logo, labelled with the title, shows once the site's answer is in.
        rule.waitUntil(10_000) {
            rule.onAllNodesWithContentDescription("localhost").fetchSemanticsNodes().isNotEmpty()
        }
        // The server's host stands in for a blank name, both as the title text and as the logo's
        // description.
        assertTrue(shown("localhost"))
    }

    @Test
    fun searchLoadsOnlyWhenAskedAndCoversEveryCategory() {
        waitFor("繁花")
        rule.onNodeWithText("剧集").performClick()
        waitGone("功夫之王")
        type("星")
        rule.waitForIdle()
        assertTrue(shown("输入后点搜索或按回车"))
        // Only two list calls were made, from the launch and from the 剧集 chip, so typing alone
        // requested nothing.
        assertEquals(2, requests().count { "vod/get_list" in it })

        rule.onNodeWithText("搜索").performClick()
        // The search ignores the selected 剧集 chip, so titles from other categories appear, and the
        // subtitle shows the query with the count.
        waitFor("“星” · 3 条")
        listOf("星际迷航", "星际穿越", "星辰大海").forEach { assertTrue(it, shown(it)) }
        assertFalse(shown("山海情"))

        type("繁")
        // The keyboard's action runs the same search as the button.
        rule.onNode(hasSetTextAction()).performImeAction()
        waitFor("“繁” · 1 条")

        // An empty search lists the selected category.
        type(" ")
        rule.onNodeWithText("搜索").performClick()
        waitFor("山海情")
        // A blank box trims to an empty query, so the category's hits list returns without a count
        // subtitle.
        assertFalse(shown("条", substring = true) || shown("星际迷航"))
    }

    @Test
    fun clearEmptiesTheBoxAndListsTheCategoryAgain() {
        waitFor("繁花")
        rule.onNodeWithText("剧集").performClick()
        waitGone("功夫之王")
        type("星")
        rule.onNodeWithText("搜索").performClick()
        waitFor("星际迷航")
        // Clearing empties both the box and the active query, which brings back the 剧集 list.
        rule.onNodeWithText("清空").performClick()
        waitFor("山海情")
        assertFalse(shown("星") || shown("星际迷航") || shown("条", substring = true))

        // The connection drops after the body's first chunk, which fails with no message. The
        // answer waits until the keyed effect's own load has begun, which clears error first.
        type("星")
        rule.onNodeWithText("搜索").performClick()
        waitFor("星际迷航")
        val hitsAsked = CountDownLatch(1)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if ("orderby=hits" in request.path!!) hitsAsked.countDown()
                // Only list paths that end in type_id=2, with no orderby, get the broken body; the
                // hits request goes to the stub and releases the latch.
                if (!request.path!!.endsWith("type_id=2")) return stub.dispatch(request)
                hitsAsked.await(10, TimeUnit.SECONDS)
                // The chunked header promises a body that the closing socket cuts short, so
                // reading ends early and the shown error names EOFException.
                return MockResponse().setBody("2\r\n{}").removeHeader("Content-Length")
                    .addHeader("Transfer-Encoding", "chunked").setSocketPolicy(SocketPolicy.DISCONNECT_AT_END)
            }
        }
        rule.onNodeWithText("清空").performClick()
        waitFor("EOFException", substring = true)
        // The failure is shown instead of the category's list.
        assertFalse(shown("山海情"))
    }

    @Test
    fun refreshSearchesWithTheBoxText() {
        waitFor("功夫之王")
        type("繁")
        // Refresh searches with the box's current text even though no search was submitted.
        rule.onNodeWithText("刷新").performClick()
        waitFor("“繁” · 1 条")
        assertFalse(shown("功夫之王"))
    }

    @Test
    fun tappingAPosterOpensItsPlayPage() {
        waitFor("繁花")
        rule.onNodeWithText("繁花").performClick()
        // Robolectric records the started intent instead of launching it; 104 is the vod_id of 繁花
        // in the data, as DataTest's detail call shows.
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(server.url("/vodplay/104-1-1").toString(), intent.dataString)
    }
}
