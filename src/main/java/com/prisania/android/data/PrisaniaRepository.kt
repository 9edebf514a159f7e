/*
 * Hands out a PrisaniaApi, reusing the last one while the base URL string is unchanged;
 * invalidateApiCache makes the next call build a new one.
 */
package com.prisania.android.data

class PrisaniaRepository {
    private var cachedUrl: String? = null
    private var cachedApi: PrisaniaApi? = null

    fun apiFor(baseUrl: String): PrisaniaApi {
        if (baseUrl.isBlank()) error("empty base url")
        if (baseUrl == cachedUrl && cachedApi != null) return cachedApi!!
        val api = RetrofitFactory.create(baseUrl)
        cachedUrl = baseUrl
        cachedApi = api
        return api
    }

    fun invalidateApiCache() {
        cachedUrl = null
        cachedApi = null
    }
}
