/*
 * Declares the suspend Retrofit endpoints for following shops, shop categories and info, shop
 * lists, company details, industries, quality shops and labelled products. Retrofit builds the
 * implementation that storeApi exposes. Results arrive in RetWrapper, and the paged shop lists
 * also come inside PageModel. The POST and PUT endpoints take a JsonObject body that the caller
 * assembles.
 */
package com.raltadex.distribution.api

import com.raltadex.distribution.config.AuthStore
import com.raltadex.distribution.page.allstorelist.IndustryModel
import com.raltadex.distribution.page.allstorelist.StoreModel
import com.raltadex.distribution.page.companyinfo.CompanyInfoModel
import com.raltadex.distribution.page.companyintroduction.CompanyElegantModel
import com.raltadex.distribution.page.storedetail.StoreCategoryModel
import com.raltadex.distribution.page.storedetail.StoreInfoModel
import com.raltadex.distribution.page.tabhome.ProductModel
import com.raltadex.distribution.page.tabhome.QualityStoreModel
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface Store {

    //关注
    @PUT("mms/collection/followShop")
    suspend fun storeCollection(@Body jsonObject: JsonObject): RetWrapper<Any>

    @GET("mms/shop/existCate")
    suspend fun loadStoreCategory(@Query("shopId") storeId: Long): RetWrapper<List<StoreCategoryModel>>

    /**
     * ifTourist is computed per call from AuthStore, 2 when logged in and 1 otherwise, and sent as
     * a query parameter.
     */
    @GET("mms/shop/collection")
    suspend fun loadStoreInfo(
        @Query("shopId") storeId: Long,
        @Query("ifTourist") ifTourist: Int = if (AuthStore.isLogin()) 2 else 1
    ): RetWrapper<StoreInfoModel>

    @POST("gms/shop/shopGoods")
    suspend fun industryStores(@Body jsonObject: JsonObject): RetWrapper<PageModel<List<StoreModel>>>

    @POST("gms/shop/shopList")
    suspend fun loadStoreList(@Body jsonObject: JsonObject): RetWrapper<PageModel<List<StoreModel>>>

    /**
     * This shares its path and types with loadStoreList. The two calls differ only in the body the
     * caller sends.
     */
    @POST("gms/shop/shopList")
    suspend fun loadCollectionStoreList(@Body jsonObject: JsonObject): RetWrapper<PageModel<List<StoreModel>>>

    @GET("mms/shop/pointOne")
    suspend fun loadCompanyInfo(@Query("enterpriseId") companyId: Long): RetWrapper<CompanyInfoModel>

    /**
     * The introduction comes back as a plain String.
     */
    @POST("mms/enterprise/displayShow")
    suspend fun loadCompanyIntroduction(@Body jsonObject: JsonObject): RetWrapper<String>

    @GET("mms/enterprise/elegantList")
    suspend fun loadCompanyElegant(@Query("enterpriseId") companyId: Long): RetWrapper<List<CompanyElegantModel>>

    @GET("mms/shop/existIndustry")
    suspend fun loadIndustries(): RetWrapper<List<IndustryModel>>

    /**
     * This returns a bare list with no PageModel wrapper, unlike the shop list endpoints.
     */
    @GET("gms/shop/highQuality")
    suspend fun loadQualityStore(): RetWrapper<MutableList<QualityStoreModel>>

    @POST("gms/shop/upLableList")
    suspend fun labelProducts(@Body jsonObject: JsonObject): RetWrapper<PageModel<MutableList<ProductModel>>>
}
