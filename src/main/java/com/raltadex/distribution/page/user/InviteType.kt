/*
 * Converts invitation types to and from the integer codes 1 and 2 through EnumIntConvert.
 */
package com.raltadex.distribution.page.user

import com.raltadex.distribution.ext.EnumIntConvert

enum class InviteType : EnumIntConvert<InviteType> {
    NORMAL, SALE_MAN;

    companion object {
        private const val NORMAL_INT = 1
        private const val SALE_MAN_INT = 2
    }

    override fun serialize(): Int {
        return when (this) {
            NORMAL -> NORMAL_INT
            SALE_MAN -> SALE_MAN_INT
        }
    }

    /**
     * Any label other than 2 falls back to NORMAL, including null or unknown values, so 5 gives
     * NORMAL.
     */
    override fun deserialize(label: Int?): InviteType {
        return when (label) {
            SALE_MAN_INT -> SALE_MAN
            else -> NORMAL
        }
    }

    override fun getDefault(): InviteType {
        return NORMAL
    }
}
