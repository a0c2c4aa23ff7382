/*
 * Enumerates the home page recommendation kinds, mapping each to a Long code for storage or
 * transfer and to title and description string resources. serialize and deserialize are inverses
 * over codes 0 to 3; any other code, or null, decodes to TODAY_HOT, which getDefault also returns.
 */
package com.raltadex.distribution.page.tabhome

import androidx.annotation.StringRes
import com.raltadex.distribution.R
import com.raltadex.distribution.ext.EnumLongConvert

/**
 * Description :  推荐类型
 */
enum class FeatureType : EnumLongConvert<FeatureType> {
    /**
     * 今日热销
     */
    TODAY_HOT,
    /**
     * 新品推荐
     */
    NEW_PRODUCT_RECOMMEND,
    /**
     * 拼团
     */
    GROUP_BUY,
    /**
     * 跨境
     */
    CROSS_BORDER;

    override fun serialize(): Long =
        when (this) {
            TODAY_HOT -> TO_DAY_HOT_INT
            NEW_PRODUCT_RECOMMEND -> NEW_PRODUCT_RECOMMEND_INT
            GROUP_BUY -> GROUP_BUY_INT
            CROSS_BORDER -> CROSS_BORDER_INT
        }

    /**
     * Reads nothing from the receiver, so any constant can decode; for example 2 yields GROUP_BUY
     * and 7 yields TODAY_HOT.
     */
    override fun deserialize(label: Long?): FeatureType =
        when (label) {
            TO_DAY_HOT_INT -> TODAY_HOT
            NEW_PRODUCT_RECOMMEND_INT -> NEW_PRODUCT_RECOMMEND
            GROUP_BUY_INT -> GROUP_BUY
            CROSS_BORDER_INT -> CROSS_BORDER
            else -> TODAY_HOT
        }

    companion object {
        /**
         * These codes are the serialized values; changing one makes previously serialized values
         * decode to a different type.
         */
        private const val TO_DAY_HOT_INT = 0L
        private const val NEW_PRODUCT_RECOMMEND_INT = 1L
        private const val GROUP_BUY_INT = 2L
        private const val CROSS_BORDER_INT = 3L
    }
    /**
     * Returns a string resource id, not text; resolve it through a Context.
     */
    @StringRes
    fun title(): Int =
        when (this) {
            TODAY_HOT -> {
                R.string.to_day_hot
            }
            NEW_PRODUCT_RECOMMEND -> R.string.new_product_recommend
            GROUP_BUY -> R.string.group_buy
            CROSS_BORDER -> R.string.cross_border
        }

    @StringRes
    fun desc(): Int =
        when (this) {
            TODAY_HOT -> {
                R.string.to_day_hot_desc
            }
            NEW_PRODUCT_RECOMMEND -> R.string.new_product_recommend_desc
            GROUP_BUY -> R.string.group_buy_desc
            CROSS_BORDER -> R.string.cross_border_desc
        }

    override fun getDefault(): FeatureType {
        return TODAY_HOT
    }
}
