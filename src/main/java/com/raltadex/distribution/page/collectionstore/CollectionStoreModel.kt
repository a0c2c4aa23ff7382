package com.raltadex.distribution.page.collectionstore

import com.google.gson.annotations.SerializedName

/** 收藏店铺Model */
data class CollectionStoreModel(
        @SerializedName("a") val aa: String
)
