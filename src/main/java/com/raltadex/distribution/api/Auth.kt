/*
 * Declares the Retrofit suspend endpoints for WeChat code login, phone login, binding a mobile
 * number, requesting verification codes, two version checks and the apply request, each returning
 * its payload inside RetWrapper. Paths without a leading slash resolve under the base URL's path,
 * while "/web/app/versio" resolves from the host root.
 */
package com.raltadex.distribution.api

import com.raltadex.distribution.page.bind.BindModel
import com.raltadex.distribution.page.login.LoginModel
import com.raltadex.distribution.page.login.PhoneLoginModel
import com.raltadex.distribution.page.splash.UpdateModel
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface Auth {

    /**微信登录*/
    @GET("mms/wechatLogin")
    suspend fun login(
        @Query("code") code: String
    ): RetWrapper<LoginModel>

    /**手机登录*/
    @POST("mms/mobileLogin")
    suspend fun phoneLogin(
        @Body jsonObject: JsonObject
    ): RetWrapper<PhoneLoginModel>

    /**绑定手机号*/
    @POST("mms/binding")
    suspend fun bindMobile(
        @Body jsonObject: JsonObject
    ): RetWrapper<BindModel>

    /*检测版本*/
    @GET("/web/app/versio")
    suspend fun updateVersion(@Query("app_type") targetId: String): RetWrapper<Any>

    /**
     * Unlike updateVersion, this check takes an integer versionType and returns a typed
     * UpdateModel instead of an untyped payload.
     */
    @GET("version/editionByType")
    suspend fun upDate(@Query("versionType") versionType: Int): RetWrapper<UpdateModel>

    /**根据手机号获取验证码*/
    @GET("mms/message")
    suspend fun getCode(
        @Query("mobileNumber") mobileNumber: String,
        @Query("codeType") codeType: Int
    ): RetWrapper<Any>

    /**成为代理商*/
    @POST("mms/userapply/apply")
    suspend fun loadApply(@Body jsonObject: JsonObject): RetWrapper<Any>

}
