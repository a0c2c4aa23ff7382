package com.raltadex.distribution.page.industrialbeltlist

import com.google.gson.annotations.SerializedName

/**
 * 工业带列表
 */
data class IndustrialListModel(
    @SerializedName("id")
    val id: Long, //唯一id
    @SerializedName("beltName")
    val beltName: String,//工业带名称
    @SerializedName("beltPicture")
    val beltPicture: String,//工业带图片
    @SerializedName("shortName")
    val shortName: String,//简称
    @SerializedName("province")

    val province: String,//省
    @SerializedName("city")
    val city: String,//城市
    @SerializedName("introduce")
    val introduce: String,//简介
    @SerializedName("contacts")
    val contacts: String,
    @SerializedName("contactNumber")
    val contactNumber: String,
    @SerializedName("uptime")
    val uptime: String,//时间
    var check:Boolean = false
)
