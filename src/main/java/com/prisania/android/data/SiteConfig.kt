package com.prisania.android.data

object SiteConfig {
    // The JVM system property prisania.base_url, when set, points the app at another address.
    val BASE_URL: String get() = System.getProperty("prisania.base_url") ?: "http://203.0.113.10/"
}
