/*
 * One category with its parent id, optional status and nested child categories, forming a tree.
 */
package com.prisania.android.data

import com.google.gson.annotations.SerializedName

data class TypeRow(
    @SerializedName("type_id") val typeId: Int,
    @SerializedName("type_name") val typeName: String?,
    @SerializedName("type_pid") val typePid: Int?,
    @SerializedName("type_status") val typeStatus: Int? = null,
    val child: List<TypeRow>?,
)
