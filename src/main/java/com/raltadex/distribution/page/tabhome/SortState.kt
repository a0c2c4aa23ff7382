/*
 * Sort order enum that converts to and from Long codes through serialize and deserialize, falling
 * back to NORMAL.
 */
package com.raltadex.distribution.page.tabhome

import com.raltadex.distribution.ext.EnumLongConvert

//1，销量降序，2，提成降序,0默认
enum class SortState : EnumLongConvert<SortState> {
    NORMAL, SALES_DOWN, PROFIT_DOWN;

    override fun serialize(): Long {
        return when (this) {
            NORMAL -> NORMAL_INT
            SALES_DOWN -> SALES_INT
            PROFIT_DOWN -> PROFIT_INT
        }
    }

    /**
     * Returns the same result whichever constant it is called on, since it never reads this, and
     * null, 0 and any unknown code all give NORMAL.
     */
    override fun deserialize(label: Long?): SortState {
        return when (label) {
            SALES_INT -> SALES_DOWN
            PROFIT_INT -> PROFIT_DOWN
            else -> getDefault()
        }
    }

    override fun getDefault(): SortState {
        return NORMAL
    }

    companion object {
        const val NORMAL_INT = 0L
        const val SALES_INT = 1L
        const val PROFIT_INT = 2L
    }
}
