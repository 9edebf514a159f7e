/*
 * Retrofit suspend GET endpoints under api.php returning site info, category list, paged video
 * list and one video's detail.
 */
package com.prisania.android.data

import retrofit2.http.GET
import retrofit2.http.Query

interface PrisaniaApi {

    @GET("api.php/site/get_info")
    suspend fun siteInfo(): SiteInfoResponse

    @GET("api.php/type/get_list")
    suspend fun typeList(): TypeListResponse

    /**
     * Retrofit leaves null optional parameters out of the query string, so only offset and limit
     * are always sent.
     */
    @GET("api.php/vod/get_list")
    suspend fun vodList(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int,
        @Query("type_id") typeId: Int? = null,
        @Query("vod_name") vodName: String? = null,
        @Query("orderby") orderby: String? = null,
    ): VodListResponse

    @GET("api.php/vod/get_detail")
    suspend fun vodDetail(@Query("vod_id") vodId: Int): VodDetailResponse
}
