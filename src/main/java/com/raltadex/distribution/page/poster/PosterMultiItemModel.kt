/*
 * Pairs a PosterModel with a view type for a multi-type adapter. getItemType returns the stored
 * type, for which BOUGHT_PRODUCT and RECOMMEND_PRODUCT are defined.
 */
package com.raltadex.distribution.page.poster

import com.chad.library.adapter.base.entity.MultiItemEntity

data class PosterMultiItemModel(
        val type: Int,
        val posterModel: PosterModel
) : MultiItemEntity {

    override fun getItemType(): Int {
        return type
    }

    companion object {
        const val BOUGHT_PRODUCT = 1
        const val RECOMMEND_PRODUCT = 2
    }
}
