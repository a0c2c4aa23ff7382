/*
 * Holds one app version record read by Gson, where SerializedName maps JSON keys onto property
 * names that sometimes differ, such as versionNum to versionName, description to updateText and
 * downloadUrl to apkUrl.
 */
package com.raltadex.distribution.page.splash

import com.google.gson.annotations.SerializedName

data class UpdateModel(
    @SerializedName(value = "versionId")
    val versionId: Long,//版本ID
    @SerializedName(value = "versionType")
    val versionType: Int,//版本类型
    @SerializedName(value = "appName")
    val appName: String,//名称
    @SerializedName(value = "versionNum")
    val versionName: String,//版本名称
    @SerializedName(value = "versionCode")
    val versionCode: Int,//版本号
    @SerializedName(value = "alipayOnOff")
    val zfbButton: Int,//支付宝支付
    @SerializedName(value = "wxpayOnOff")
    val wxButton: Int,//微信支付
    @SerializedName(value = "description")
    val updateText: String,//描述信息
    @SerializedName(value = "isShowPay")
    val isShowPay: Int,//是否显示支付
    @SerializedName(value = "downloadUrl")
    val apkUrl: String,//下载地址
    @SerializedName(value = "downloadName")
    val apkName: String,//下载名称
    @SerializedName(value = "appNum")
    val appNum: String,//渠道号
    @SerializedName(value = "updateType")
    val updateType: Int,//更新类型
) {
    /**
     * Reports a forced update only when updateType is exactly 1, so any other value, such as 0 or
     * 2, counts as not forced.
     */
    fun isForce(): Boolean {
        return updateType == 1 // 强制更新
    }
}
