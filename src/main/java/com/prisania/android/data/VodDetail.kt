package com.prisania.android.data

import com.google.gson.annotations.SerializedName

/**
 * 单条影视详情。
 */
data class VodDetail(
    @SerializedName("vod_id") val vodId: Int,
    @SerializedName("vod_name") val vodName: String?,
    @SerializedName("vod_pic") val vodPic: String?,
    @SerializedName("vod_blurb") val vodBlurb: String?,
    @SerializedName("vod_content") val vodContent: String?,
    @SerializedName("vod_year") val vodYear: String?,
    @SerializedName("vod_area") val vodArea: String?,
    @SerializedName("vod_actor") val vodActor: String?,
    @SerializedName("vod_director") val vodDirector: String?,
    @SerializedName("vod_remarks") val vodRemarks: String?,
    @SerializedName("type_id") val typeId: Int?,
)
