/*
 * Plain value holder for a product's name, id, price, earn amount and image.
 */
package com.raltadex.distribution.page.productdetail

data class ShareProductModel(
    val name: String, val id: Long, val price: Long, val earn: Long, val img: String
)
