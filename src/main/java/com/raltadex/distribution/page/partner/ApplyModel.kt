package com.raltadex.distribution.page.partner

import com.google.gson.annotations.SerializedName

//申请状态
data class ApplyModel(
    //预估数量
    @SerializedName("estimateDevelo")
    val estimateDevelo: Int,
    //审核状态：0：审核中 2：审核已通过 1：审核不通过
    @SerializedName("applyState")
    val applyState: Int?,
    //申请理由
    @SerializedName("applyReason")
    val applyReason: String,
    //审核失败：原因
    @SerializedName("failure")
    val failure: String
)
