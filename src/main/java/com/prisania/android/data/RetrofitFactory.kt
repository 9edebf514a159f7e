/*
 * Builds Retrofit clients for PrisaniaApi and turns site addresses into absolute URLs. create
 * normalizes the base URL, then wires an OkHttp client that sets a fixed browser User-Agent and
 * logs at BASIC level. posterUrl and playPageUrl reuse normalizeBaseUrl, so every URL follows one
 * rule for scheme and trailing slash.
 */
package com.prisania.android.data

import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitFactory {
    fun create(baseUrl: String): PrisaniaApi {
        // Retrofit rejects base URLs without a trailing slash, so normalization runs first.
        val normalized = normalizeBaseUrl(baseUrl)
        val log = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC }
        val uaInterceptor = Interceptor { chain ->
            val req = chain.request().newBuilder()
                .header(
                    "User-Agent",
                    "Mozilla/5.0 (Linux; Android 14; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"
                )
                .build()
            chain.proceed(req)
        }
        val client = OkHttpClient.Builder()
            .addInterceptor(uaInterceptor)
            .addInterceptor(log)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
        val gson = GsonBuilder().serializeNulls().create()
        return Retrofit.Builder()
            .baseUrl(normalized)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(PrisaniaApi::class.java)
    }

    fun normalizeBaseUrl(input: String): String {
        var s = input.trim()
        if (s.isEmpty()) return "https://example.com/"
        if (!s.startsWith("http://") && !s.startsWith("https://")) {
            s = "https://$s"
        }
        return if (s.endsWith("/")) s else "$s/"
    }

    fun posterUrl(siteRoot: String, pic: String?): String? {
        if (pic.isNullOrBlank()) return null
        val p = pic.trim()
        // Absolute picture URLs are returned unchanged.
        if (p.startsWith("http://") || p.startsWith("https://")) return p
        val root = normalizeBaseUrl(siteRoot).trimEnd('/')
        return if (p.startsWith("/")) root + p else "$root/$p"
    }

    fun playPageUrl(siteRoot: String, vodId: Int, sid: Int = 1, nid: Int = 1): String {
        val root = normalizeBaseUrl(siteRoot).trimEnd('/')
        return "$root/vodplay/$vodId-$sid-$nid"
    }
}
