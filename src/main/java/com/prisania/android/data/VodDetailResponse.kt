package com.prisania.android.data

/**
 * 影视详情响应外壳。
 */
data class VodDetailResponse(
    val code: Int,
    val msg: String,
    val info: List<VodDetail>?,
)
