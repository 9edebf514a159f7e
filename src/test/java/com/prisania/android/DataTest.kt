/*
 * Checks RetrofitFactory's URL rules and PrisaniaRepository's per-address API cache as plain
 * calls. It also checks the detail call end to end against SiteApiStub on a local MockWebServer.
 */
package com.prisania.android

import com.prisania.android.data.PrisaniaRepository
import com.prisania.android.data.RetrofitFactory
import com.prisania.android.stubs.SiteApiStub
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

/** The rules and error paths of the data calls that the home screen rests on. */
class DataTest {
    @Test
    fun normalizeBaseUrl() {
        assertEquals("https://example.com/", RetrofitFactory.normalizeBaseUrl("  "))
        assertEquals("https://site.test/", RetrofitFactory.normalizeBaseUrl(" site.test "))
        // A path without a trailing slash gains one, which Retrofit requires of a base URL; an
        // existing slash is not doubled.
        assertEquals("http://site.test/a/", RetrofitFactory.normalizeBaseUrl("http://site.test/a"))
        assertEquals("http://site.test/", RetrofitFactory.normalizeBaseUrl("http://site.test/"))
    }

    @Test
    fun posterAndPlayPageUrls() {
        val root = "http://site.test"
        // A blank poster gives null, and an absolute URL passes through trimmed. A relative one
        // joins the root with exactly one slash, whether or not either side has one.
        assertNull(RetrofitFactory.posterUrl(root, " "))
        assertEquals("https://cdn.test/p.jpg", RetrofitFactory.posterUrl(root, " https://cdn.test/p.jpg "))
        assertEquals("http://site.test/upload/p.jpg", RetrofitFactory.posterUrl("$root/", "/upload/p.jpg"))
        assertEquals("http://site.test/upload/p.jpg", RetrofitFactory.posterUrl(root, "upload/p.jpg"))
        assertEquals("http://site.test/vodplay/7-1-1", RetrofitFactory.playPageUrl("$root/", 7))
    }

    @Test
    fun apiForCachesOneAddress() {
        val repository = PrisaniaRepository()
        val api = repository.apiFor("http://a.test/")
        // The same address returns the same instance and another address returns a new one;
        // invalidateApiCache forces a rebuild even for the last address asked.
        assertSame(api, repository.apiFor("http://a.test/"))
        assertNotSame(api, repository.apiFor("http://b.test/"))
        val b = repository.apiFor("http://b.test/")
        repository.invalidateApiCache()
        assertNotSame(b, repository.apiFor("http://b.test/"))
        // A blank address throws rather than falling back as normalizeBaseUrl does.
        assertEquals("empty base url", runCatching { repository.apiFor(" ") }.exceptionOrNull()?.message)
    }

    @Test
    fun vodDetailOfAKnownAndAnUnknownId() = runBlocking {
        val server = MockWebServer().apply { dispatcher = SiteApiStub(); start() }
        val api = PrisaniaRepository().apiFor(server.url("/").toString())
        val known = api.vodDetail(104)
        assertEquals(1, known.code)
        assertEquals("繁花", known.info?.single()?.vodName)
        // An unknown id comes back as a normal answer with a non-1 code and a message, not as an
        // exception, so callers must check code.
        val unknown = api.vodDetail(999)
        assertNotEquals(1, unknown.code)
        assertEquals("影片不存在", unknown.msg)
        server.shutdown()
    }
}
