/*
 * Declares the Retrofit suspend endpoints for orders: counts per state, listing, details,
 * confirming receipt, cancelling, payment parameters, submission, bought goods and freight
 * calculation. Calls with a body take a prebuilt JsonObject, such as the one addOrderParams
 * assembles for addOrder. Every result arrives wrapped in RetWrapper, and the count and
 * bought-goods calls also wrap it in PageModel. loadWxPay and loadZfbPay both need an outTradeNo
 * and orderType.
 */
package com.raltadex.distribution.api

import com.raltadex.distribution.page.confirmorder.AddOrderResultModel
import com.raltadex.distribution.page.order.OrderModel
import com.raltadex.distribution.page.orderdetail.OrderDetailModel
import com.raltadex.distribution.page.poster.BoughtProductModel
import com.raltadex.distribution.page.productdetail.FreightModel
import com.raltadex.distribution.wxapi.WxModel
import com.raltadex.distribution.wxapi.ZfbModel
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * loadOrderCount's path starts with a slash, so Retrofit resolves it from the host root rather
 * than under the base URL's path like the rest. getOrderDetail adds a fixed "1.2" segment to the
 * same path that addOrder posts to.
 */
interface Order {

    /**加载统计*/
    @GET("/oms/order/marks")
    suspend fun loadOrderCount(): RetWrapper<PageModel<List<OrderCountModel>>>

    /**获取订单列表*/
    @POST("oms/order/orderList")
    suspend fun getOrderList(@Body json: JsonObject): RetWrapper<OrderModel>

    /**获取订单详情*/
    @GET("oms/order/orderInfo/1.2")
    suspend fun getOrderDetail(@Query("id") orderId: Long): RetWrapper<OrderDetailModel>

    /**确认收货*/
    @PUT("oms/order/confirm")
    suspend fun loadOrderConfirm(@Body json: JsonObject): RetWrapper<Any>

    /**取消订单*/
    @PUT("oms/order/orderCancel")
    suspend fun loadCancelOrder(@Body json: JsonObject): RetWrapper<Any>

    /**加载微信支付参数*/
    @GET("oms-pay/wechat/orderInfo")
    suspend fun loadWxPay(
        @Query("outTradeNo") outTradeNo: String,
        @Query("orderType") orderType: Int
    ): RetWrapper<WxModel>

    /**加载支付宝参数*/
    @GET("oms-pay/ali/orderInfo")
    suspend fun loadZfbPay(
        @Query("outTradeNo") outTradeNo: String,
        @Query("orderType") orderType: Int
    ): RetWrapper<ZfbModel>

    /**提交订单*/
    @POST("oms/order/orderInfo")
    suspend fun addOrder(@Body json: JsonObject): RetWrapper<AddOrderResultModel>

    /**获取已购商品*/
    @POST("oms/user/goodsList")
    suspend fun loadBoughtProduct(@Body json: JsonObject): RetWrapper<PageModel<List<BoughtProductModel>>>

    /**获取运费*/
    @GET("sys/freight/freightCalculation")
    suspend fun queryFreight(
        @Query("province") province: String,
        @Query("goodsNumber") goodsNumber: Int,
        @Query("freightId") freightId: Long,
        @Query("goodsId") goodsId: Long,
    ): RetWrapper<FreightModel>
}
