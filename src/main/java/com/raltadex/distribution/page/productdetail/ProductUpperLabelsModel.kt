/*
 * Gson-mapped product tags: text labels, channel entries and card id entries, each read from its
 * own JSON list.
 */
package com.raltadex.distribution.page.productdetail

import com.google.gson.annotations.SerializedName

data class ProductUpperLabelsModel(
    @SerializedName("lablesList")
    val labels: List<ProductLabelModel>,
    @SerializedName("channelList")
    val channels: List<ProductChannelModel>,
    @SerializedName("cardIdList")
    val cardIds: List<ProductCardModel>,
)
