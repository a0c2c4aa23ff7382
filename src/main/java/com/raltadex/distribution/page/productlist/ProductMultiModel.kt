/*
 * Wraps a product with a row type so that a multi-item list adapter can call getItemType and
 * choose a layout for each item.
 */
package com.raltadex.distribution.page.productlist

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.raltadex.distribution.page.tabhome.ProductModel

data class ProductMultiModel(val type: Int, val productModel: ProductModel) : MultiItemEntity {
    companion object {
        const val PRODUCT_TYPE_NORMAL = 1
        const val PRODUCT_TYPE_RECOMMEND = 2
    }

    override fun getItemType(): Int {
        return type
    }
}
