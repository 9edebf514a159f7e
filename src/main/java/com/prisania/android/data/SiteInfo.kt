package com.prisania.android.data

import com.google.gson.annotations.SerializedName

/**
 * Site name and logo path from get_info, both possibly absent.
 */
data class SiteInfo(
    @SerializedName("site_name") val siteName: String?,
    @SerializedName("site_waplogo") val siteWaplogo: String?,
)
