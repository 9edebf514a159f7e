package com.prisania.android.data

/**
 * Envelope for type/get_list, whose info may be missing entirely.
 */
data class TypeListResponse(
    val code: Int,
    val msg: String,
    val info: TypeListInfo?,
)
