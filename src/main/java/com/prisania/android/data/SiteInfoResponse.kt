package com.prisania.android.data

/**
 * Envelope for get_info: status code, message and optional site info.
 */
data class SiteInfoResponse(
    val code: Int,
    val msg: String,
    val info: SiteInfo?,
)
