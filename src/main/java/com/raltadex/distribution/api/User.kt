/*
 * Retrofit service for the user account: profile, bank cards, cash-out, addresses, invoices,
 * WeChat binding, registration, area lists, income, suppliers and equity cards. userApi creates
 * the single proxy lazily, so each method here is called as userApi.x(...) from a coroutine. Write
 * calls send a raw Gson JsonObject as the body, so the caller builds the field names. Deletes pass
 * the key as a query parameter instead. Each reply is parsed into a RetWrapper around a typed
 * model, or around Any where the payload is not read. getProvince and getCity request the same
 * path with no parameters.
 */
package com.raltadex.distribution.api

import com.raltadex.distribution.page.address.UserAddressModel
import com.raltadex.distribution.page.earning.IncomeModel
import com.raltadex.distribution.page.earningdetail.SupplierModel
import com.raltadex.distribution.page.invoice.InvoiceModel
import com.raltadex.distribution.page.money.BankModel
import com.raltadex.distribution.page.money.MoneyModel
import com.raltadex.distribution.page.partner.ApplyModel
import com.raltadex.distribution.page.productdetail.CardListModel
import com.raltadex.distribution.page.register.PhoneRegisterModel
import com.raltadex.distribution.page.set.AreaModel
import com.raltadex.distribution.page.user.BindWeChatModel
import com.raltadex.distribution.page.user.UserInfoModel
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * Paths are relative, so Retrofit resolves them against the base URL of the instance that creates
 * this proxy. Because the methods suspend and return the body type directly, Retrofit throws
 * HttpException for a non-2xx status and IOException for transport failures, rather than returning
 * them. Thrown inside a presenter launch, these reach BaseFragment.showError through the
 * presenter's exception handler. editBank uses PUT on pay/bankcard/bind, while bindBank uses POST
 * on pay/bankcard.
 */
interface User {

    /**
     * 修改个人信息
     */
    @PUT("mms/user")
    suspend fun editUser(@Body jsonObject: JsonObject): RetWrapper<Any>

    /**
     * 绑定银行卡
     */
    @PUT("pay/bankcard/bind")
    suspend fun editBank(@Body jsonObject: JsonObject): RetWrapper<Any>

    /**
     * 提交申请
     */
    @POST("pay/cashout/apply")
    suspend fun applyMoney(@Body jsonObject: JsonObject): RetWrapper<Any>

    /**
     * 绑定银行卡
     */
    @POST("pay/bankcard")
    suspend fun bindBank(@Body jsonObject: JsonObject): RetWrapper<Any>

    /**
     * 新增地址
     */
    @POST("mms/address")
    suspend fun postAddress(@Body jsonObject: JsonObject): RetWrapper<Long>

    /**
     * 修改地址
     */
    @PUT("mms/address")
    suspend fun putAddress(@Body jsonObject: JsonObject): RetWrapper<Any>

    /**
     * 设为默认地址
     */
    @POST("mms/defaultAddress")
    suspend fun postDefault(@Body jsonObject: JsonObject): RetWrapper<Any>

    /**
     * 新增发票
     */
    @POST("pay/order/invoice")
    suspend fun addInvoice(@Body jsonObject: JsonObject): RetWrapper<InvoiceModel>

    /**
     * 修改发票
     */
    @PUT("pay/order/invoice")
    suspend fun editInvoice(@Body jsonObject: JsonObject): RetWrapper<Any>

    /**
     * 新增微信
     */
    @POST("mms/synWeChat")
    suspend fun bindWeChat(@Body jsonObject: JsonObject): RetWrapper<BindWeChatModel>

    /**
     * 注册
     */
    @POST("mms/register")
    suspend fun register(@Body jsonObject: JsonObject): RetWrapper<PhoneRegisterModel>

    /**
     * 地区列表
     */
    @GET("provincesList")
    suspend fun getProvince(): RetWrapper<PageModel<List<AreaModel>>>

    /**
     * 城市列表
     */
    @GET("provincesList")
    suspend fun getCity(): RetWrapper<PageModel<List<AreaModel>>>

    /**
     * 获取申请类型
     */
    @GET("mms/userapply/applyPartner")
    suspend fun getApplyType(): RetWrapper<ApplyModel>

    /**
     * 退出登录
     */
    @GET("logout")
    suspend fun logout(): RetWrapper<Any>

    /**
     * 获取银行卡信息
     */
    @GET("pay/bankcard")
    suspend fun getBankMessage(): RetWrapper<List<BankModel>>

    /**
     * 获取用户信息
     */
    @GET("mms/userInfo")
    suspend fun getUserInfo(): RetWrapper<UserInfoModel>

    /**
     * 地址列表
     */
    @GET("mms/address")
    suspend fun loadAddress(): RetWrapper<PageModel<List<UserAddressModel>>>

    /**
     * 收益明细
     */
    @POST("pay/commission/incomeDetails")
    suspend fun incomeList(@Body jsonObject: JsonObject): RetWrapper<IncomeModel>

    /**
     * 上游供应商
     */
    @POST("oms/user/supplierList")
    suspend fun getUserSupplier(@Body jsonObject: JsonObject): RetWrapper<SupplierModel>

    /**
     * 获取提现金额
     */
    @GET("pay/person/income")
    suspend fun getMoneyIncome(): RetWrapper<MoneyModel>

    /**
     * 权益卡列表
     */
    @GET("rcequitycard/userCard")
    suspend fun loadUserCard(): RetWrapper<CardListModel>

    /**
     * 删除地址
     */
    @DELETE("mms/address")
    suspend fun deleteAddress(@Query("refNo") refNo: Long): RetWrapper<Any>

    /**
     * 删除发票
     */
    @DELETE("pay/order/invoice")
    suspend fun deleteInvoice(@Query("id") id: Long): RetWrapper<Any>

    /**
     * 发票列表
     */
    @GET("pay/order/invoice")
    suspend fun getInvoice(): RetWrapper<PageModel<List<InvoiceModel>>>
}
