package com.raltadex.distribution.page.productdetail

import com.google.gson.annotations.SerializedName

/**
 * 商品展示图片
 */
data class ProductImageModel(
        /**
         * 商品图片id
         */
        @SerializedName("id")
        val id: String,

        /**
         * 商品图片链接
         */
        @SerializedName("picture")
        val img: String
)
