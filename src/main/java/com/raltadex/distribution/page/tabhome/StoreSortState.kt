/*
 * Maps each store sort order to a Long code and back through EnumLongConvert, with SALES_DOWN as
 * the default and the fallback.
 */
package com.raltadex.distribution.page.tabhome

import com.raltadex.distribution.ext.EnumLongConvert

enum class StoreSortState : EnumLongConvert<StoreSortState> {
    SALES_DOWN,
    PROFIT_DOWN,
    PROFIT_UP,
    PRICE_UP,
    PRICE_DOWN;

    override fun serialize(): Long {
        return when (this) {
            SALES_DOWN -> SALES_INT
            PROFIT_UP -> PROFIT_UP_INT
            PROFIT_DOWN -> PROFIT_DOWN_INT
            PRICE_UP -> PRICE_UP_INT
            PRICE_DOWN -> PRICE_DOWN_INT
        }
    }

    /**
     * The result ignores the receiver, so any constant can decode. A null code, or one missing
     * from the companion table such as 3L, returns SALES_DOWN.
     */
    override fun deserialize(label: Long?): StoreSortState {
        return when (label) {
            SALES_INT -> SALES_DOWN
            PROFIT_UP_INT -> PROFIT_UP
            PROFIT_DOWN_INT -> PROFIT_DOWN
            PRICE_UP_INT -> PRICE_UP
            PRICE_DOWN_INT -> PRICE_DOWN
            else -> SALES_DOWN
        }
    }

    override fun getDefault(): StoreSortState {
        return SALES_DOWN
    }

    companion object {
        /**
         * serialize and deserialize stay inverse only while each code is distinct and appears in
         * both when blocks.
         */
        const val SALES_INT: Long = 1
        const val PROFIT_UP_INT: Long = 2
        const val PROFIT_DOWN_INT: Long = 4
        const val PRICE_UP_INT: Long = 5
        const val PRICE_DOWN_INT: Long = 6
    }
}
