package com.prisania.android.data

/**
 * Category payload: total count plus rows, which may be null.
 */
data class TypeListInfo(
    val total: Int,
    val rows: List<TypeRow>?,
)
