/*
 * Stand-in of the video site's api.php, which can't be had here: a MockWebServer Dispatcher that
 * computes each answer from a data file (stubs/site.json by default), read again on every request.
 * Used by the tests and by StartApp; it is not the site's own code.
 */
package com.prisania.android.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

class SiteApiStub(private val data: File = File("stubs/site.json")) : Dispatcher() {

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return MockResponse().setResponseCode(400)
        val site = JsonParser.parseString(data.readText()).asJsonObject
        val types = site.getAsJsonArray("types").map { it.asJsonObject }
        val vods = site.getAsJsonArray("vods").map { it.asJsonObject }
        return when (url.encodedPath) {
            "/api.php/site/get_info" -> answer(site["site"])
            "/api.php/type/get_list" -> answer(typeList(types))
            "/api.php/vod/get_list" -> answer(vodList(url, types, vods))
            "/api.php/vod/get_detail" -> {
                val id = url.queryParameter("vod_id")?.toIntOrNull()
                val vod = vods.find { it["vod_id"].asInt == id }
                    ?: return answer(JsonNull.INSTANCE, code = 0, msg = "影片不存在")
                answer(JsonArray().apply { add(vod) })
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    /** Every category, each with its children under child. */
    private fun typeList(types: List<JsonObject>) = JsonObject().apply {
        addProperty("total", types.size)
        add("rows", JsonArray().apply {
            types.forEach { type ->
                val row = type.deepCopy()
                row.add("child", JsonArray().apply { childrenOf(type["type_id"].asInt, types).forEach(::add) })
                add(row)
            }
        })
    }

    /** Titles of a category and its children, and of a part of the name, ordered and sliced. */
    private fun vodList(url: HttpUrl, types: List<JsonObject>, vods: List<JsonObject>): JsonObject {
        val typeId = url.queryParameter("type_id")?.toIntOrNull()
        val typeIds = typeId?.let { id -> childrenOf(id, types).map { it["type_id"].asInt } + id }
        val name = url.queryParameter("vod_name").orEmpty()
        val order = if (url.queryParameter("orderby") == "hits") "vod_hits" else "vod_time"
        val found = vods
            .filter { (typeIds == null || it["type_id"].asInt in typeIds) && it["vod_name"].asString.contains(name) }
            .sortedByDescending { it[order].asLong }
        val offset = url.queryParameter("offset")?.toIntOrNull() ?: 0
        val limit = url.queryParameter("limit")?.toIntOrNull() ?: 20
        return JsonObject().apply {
            addProperty("offset", offset)
            addProperty("limit", limit)
            addProperty("total", found.size)
            add("rows", JsonArray().apply { found.drop(offset).take(limit).forEach(::add) })
        }
    }

    private fun childrenOf(id: Int, types: List<JsonObject>) =
        types.filter { it["type_pid"]?.asInt == id }

    private fun answer(info: JsonElement, code: Int = 1, msg: String = "数据列表") =
        MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(
            JsonObject().apply {
                addProperty("code", code)
                addProperty("msg", msg)
                add("info", info)
            }.toString(),
        )
}
