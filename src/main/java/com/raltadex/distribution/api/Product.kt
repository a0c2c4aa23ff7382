/*
 * Declares the suspend Retrofit endpoints for home categories, recommendations, group buys,
 * product detail parts, industrial belts, product lists and purchase cards. Retrofit builds the
 * implementation that productApi exposes. Each call returns RetWrapper, so a caller checks success
 * before reading data, which may be null. Paged results come inside PageModel. The POST list
 * endpoints take a JsonObject body, such as the ones getProductParams and getGroupBuyListParams
 * build.
 */
package com.raltadex.distribution.api

import com.raltadex.distribution.config.AuthStore
import com.raltadex.distribution.page.buycard.CardModel
import com.raltadex.distribution.page.groupbuydetail.GroupBuyInfoModel
import com.raltadex.distribution.page.groupbuylist.GroupBuyModel
import com.raltadex.distribution.page.industrialbeltlist.IndustrialModel
import com.raltadex.distribution.page.productdetail.ProductImageModel
import com.raltadex.distribution.page.productdetail.ProductImageWrapper
import com.raltadex.distribution.page.productdetail.ProductInfoModel
import com.raltadex.distribution.page.productdetail.ProductSpecResultModel
import com.raltadex.distribution.page.productdetail.ProductUpperLabelsModel
import com.raltadex.distribution.page.tabhome.CategoryAModel
import com.raltadex.distribution.page.tabhome.CategoryBModel
import com.raltadex.distribution.page.tabhome.IndustrialBeltModel
import com.raltadex.distribution.page.tabhome.ProductModel
import com.raltadex.distribution.page.tabhome.RecommendFeatureModel
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface Product {
    @GET("gms/commodity/homeCategoryA")
    suspend fun categoryA(): RetWrapper<PageModel<MutableList<CategoryAModel>>>

    @GET("gms/commodity/homeCategoryB")
    suspend fun categoryB(@Query("superiorId") categoryAId: Long): RetWrapper<PageModel<List<CategoryBModel>>>

    @GET("gms/recommend/manager")
    suspend fun loadFeatureGridProduct(): RetWrapper<PageModel<MutableList<RecommendFeatureModel>>>

    /**
     * The productId argument fills the goodsId path segment. The other detail endpoints below use
     * the same pattern.
     */
    @GET("gms/group/goodsInfo/{goodsId}")
    suspend fun loadGroupBuyInfo(@Path("goodsId") productId: Long): RetWrapper<GroupBuyInfoModel>

    @POST("gms/group/goodsinfoList")
    suspend fun loadGroupBuyList(@Body json: JsonObject): RetWrapper<PageModel<List<GroupBuyModel>>>

    @GET("gms/upper/labels/{goodsId}")
    suspend fun loadProductUpperLabels(@Path("goodsId") productId: Long): RetWrapper<ProductUpperLabelsModel>

    @GET("gms/picture/carousel/{goodsId}")
    suspend fun loadProductBanner(@Path("goodsId") productId: Long): RetWrapper<PageModel<MutableList<ProductImageModel>>>

    @POST("gms/industrial/homeBelt")
    suspend fun loadIndustrialBelt(@Body json: JsonObject = JsonObject().also {
        it.addProperty("pageIndex", 1)
        it.addProperty("pageSize", 9)
    }): RetWrapper<PageModel<MutableList<IndustrialBeltModel>>> //产业带筛选

    @POST("gms/industrial/homeBelt")
    suspend fun loadIndustrialList(@Body json: JsonObject): RetWrapper<IndustrialModel> //产业带列表

    @GET("gms/specs/details/{goodsId}")
    suspend fun loadProductSpec(@Path("goodsId") productId: Long): RetWrapper<ProductSpecResultModel>

    @GET("gms/picture/details/{goodsId}")
    suspend fun loadProductDetailImg(@Path("goodsId") productId: Long): RetWrapper<ProductImageWrapper>

    /**
     * The path ends in a fixed 1.2 segment. The ifTourist default is evaluated at call time: 2
     * when AuthStore reports a login, 1 otherwise. A login between two calls therefore changes the
     * URL.
     */
    @GET("gms/info/goodsinfo/{id}/{ifTourist}/1.2")
    suspend fun loadProductInfo(
        @Path("id") productId: Long,
        @Path("ifTourist") ifTourist: Int = if (AuthStore.isLogin()) 2 else 1
    ): RetWrapper<ProductInfoModel>

    @POST("gms/info/goodsinfoList")
    suspend fun productList(@Body json: JsonObject): RetWrapper<PageModel<List<ProductModel>>>

    /**
     * The card endpoints sit under their own path prefixes rather than gms.
     */
    @GET("rcequitycard/purchaseCard/{goodsId}")
    suspend fun getCardList(@Path("goodsId") goodsId: Long): RetWrapper<PageModel<MutableList<CardModel>>>

    @POST("rcequityrecord/cardRecord")
    suspend fun cardOrder(@Body json: JsonObject): RetWrapper<String>
}
