package com.prisania.android.data

import com.google.gson.annotations.SerializedName

/**
 * 列表中的单部影片行。
 * 字段名保持后端 snake_case，用 SerializedName 映射。
 */
data class VodRow(
    @SerializedName("vod_id") val vodId: Int,
    @SerializedName("vod_name") val vodName: String?,
    @SerializedName("vod_pic") val vodPic: String?,
    @SerializedName("vod_actor") val vodActor: String?,
    @SerializedName("vod_remarks") val vodRemarks: String?,
    @SerializedName("vod_score") val vodScore: Double?,
    @SerializedName("vod_area") val vodArea: String?,
    @SerializedName("vod_year") val vodYear: String?,
    @SerializedName("vod_time") val vodTime: Long?,
)
