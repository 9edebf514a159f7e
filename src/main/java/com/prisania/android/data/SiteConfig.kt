package com.prisania.android.data

object SiteConfig {
    const val BASE_URL = "http://203.0.113.10/"
}
