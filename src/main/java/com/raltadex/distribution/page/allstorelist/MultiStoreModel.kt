/*
 * Pairs a StoreModel with a row type; getItemType returns that type, which StoreAdapter uses to
 * pick one of the three layouts it registers.
 */
package com.raltadex.distribution.page.allstorelist

import com.chad.library.adapter.base.entity.MultiItemEntity

data class MultiStoreModel(val type:Int, val store: StoreModel):MultiItemEntity {
    companion object {
        const val SINGLE_PRODUCT_STORE = 1
        const val MULTI_PRODUCT_STORE = 2
        const val EMPTY_PRODUCT_STORE = 3
    }
    override fun getItemType(): Int = type
}
