package com.prisania.android.data

/**
 * 外壳内部的分页对象，含 offset+limit+total。
 */
data class VodListInfo(
    val offset: Int,
    val limit: Int,
    val total: Int,
    val rows: List<VodRow>?,
)
