package com.prisania.android.data

/**
 * 影视列表响应外壳。
 */
data class VodListResponse(
    val code: Int,
    val msg: String,
    val info: VodListInfo?,
)
