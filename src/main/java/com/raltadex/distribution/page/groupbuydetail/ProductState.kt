/*
 * Maps each product state to a fixed integer code and back, and to the string resource shown for
 * it. Parsing goes through the when branches below, and any null or unlisted code falls back to
 * the imported default.
 */
package com.raltadex.distribution.page.groupbuydetail

import androidx.annotation.StringRes
import com.raltadex.distribution.R
import com.raltadex.distribution.ext.EnumIntConvert
import com.raltadex.distribution.ext.default

enum class ProductState : EnumIntConvert<ProductState> {
    PREPARE,
    SALE,
    OUT_OF_STOCK,
    END,
    UN_SHELVE,
    DELETE;

    /**
     * Codes are fixed per constant, not taken from ordinal, so reordering the enum leaves stored
     * values intact; OUT_OF_STOCK is declared third (ordinal 2) yet serializes to 3.
     */
    override fun serialize(): Int = when (this) {
        PREPARE -> PREPARE_INT
        SALE -> SALE_INT
        UN_SHELVE -> UN_SHELVE_INT
        OUT_OF_STOCK -> OUT_OF_STOCK_INT
        END -> END_INT
        DELETE -> DELETE_INT
    }

    /**
     * An instance method, so it can be called on any constant; deserialize(6) gives DELETE, while
     * null or 5 reach the else branch.
     */
    override fun deserialize(label: Int?): ProductState = when (label) {
        PREPARE_INT -> PREPARE
        SALE_INT -> SALE
        UN_SHELVE_INT -> UN_SHELVE
        OUT_OF_STOCK_INT -> OUT_OF_STOCK
        END_INT -> END
        DELETE_INT -> DELETE
        else -> default
    }

    /**
     * SALE yields 0, which is not a valid resource id, so callers have to test for 0 before
     * resolving the string.
     */
    @StringRes
    fun displayStrRes(): Int = when(this) {
        PREPARE -> {R.string.product_state_prepare}
        SALE -> {0}  // 对外展示时 团购中商品 不额外给字眼
        UN_SHELVE -> {R.string.product_state_unshelve}
        OUT_OF_STOCK -> {R.string.product_state_out_of_stock}
        END -> {R.string.product_state_end}
        DELETE -> {R.string.product_state_delete}
    }

    override fun getDefault(): ProductState = SALE

    /**
     * No constant is assigned code 5.
     */
    companion object {
        private const val PREPARE_INT = 0
        private const val SALE_INT = 1
        private const val UN_SHELVE_INT = 2
        private const val OUT_OF_STOCK_INT = 3
        private const val END_INT = 4
        private const val DELETE_INT = 6
    }
}
