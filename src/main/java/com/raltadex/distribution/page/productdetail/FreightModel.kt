/*
 * Gson-mapped pair of freight and total price, both held as Long.
 */
package com.raltadex.distribution.page.productdetail

import com.google.gson.annotations.SerializedName

data class FreightModel(
    @SerializedName("freight")
    val freight: Long,
    @SerializedName("totalPrice")
    val totalPrice: Long
)
