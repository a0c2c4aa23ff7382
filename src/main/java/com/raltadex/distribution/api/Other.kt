/*
 * Declares Retrofit suspend endpoints for home banners, hot search words, area data and the app
 * version list. Results come wrapped in RetWrapper, and most are also wrapped in PageModel.
 */
package com.raltadex.distribution.api

import com.raltadex.distribution.page.searchrecord.SearchModel
import com.raltadex.distribution.page.set.AreaModel
import com.raltadex.distribution.page.splash.UpdateModel
import com.raltadex.distribution.page.tabhome.HomeBannerModel
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * loadAreas asks for one level of areas by dataType, and Retrofit leaves a null superDataId out of
 * the query. versionList sends versionType 1 unless a caller passes another value.
 */
interface Other {

    /**获取banner*/
    @GET("gms/banner/bannerPicture")
    suspend fun homeBanner(): RetWrapper<PageModel<MutableList<HomeBannerModel>>>

    /**热搜词*/
    @GET("gms/hot/search")
    suspend fun searchKeyWord(): RetWrapper<PageModel<List<SearchModel>>>

    /**地址*/
    @GET("areaList")
    suspend fun loadArea(): RetWrapper<PageModel<MutableList<AreaModel>>>

    /**地址接口2*/
    @GET("sc/dataDic")
    suspend fun loadAreas(
        @Query("dataType") addressType: Int,
        @Query("superDataId") superDataId: Long?
    ): RetWrapper<List<AreaModel>>

    /**更新*/
    @GET("mms/appVersion/list")
    suspend fun versionList(@Query("versionType") type: Int = 1): RetWrapper<PageModel<List<UpdateModel>>>
}
