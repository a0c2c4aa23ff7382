/*
 * Gson-mapped holder for a detail picture field and an image list, either of which may be null.
 */
package com.raltadex.distribution.page.productdetail

import com.google.gson.annotations.SerializedName

data class ProductImageWrapper(
    @SerializedName("detailPicMap")
    val detailMap: String?,
    @SerializedName("list")
    val imgs: List<ProductImageModel>?,
)
