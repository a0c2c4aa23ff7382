/*
 * Converts the three address levels to the integer codes 1, 2 and 5 and back, through the
 * EnumIntConvert contract.
 */
package com.raltadex.distribution.page.set

import com.raltadex.distribution.ext.EnumIntConvert

enum class AddressType : EnumIntConvert<AddressType> {
    PROVINCE, CITY, AREA;

    override fun serialize(): Int = when (this) {
        CITY -> CITY_VALUE
        AREA -> AREA_VALUE
        else -> PROVINCE_VALUE
    }

    /**
     * Any code other than 2 or 5, including null, 3 or 4, decodes to PROVINCE.
     */
    override fun deserialize(label: Int?): AddressType {
        return when (label) {
            CITY_VALUE -> CITY
            AREA_VALUE -> AREA
            else -> PROVINCE
        }
    }

    override fun getDefault() = PROVINCE

    companion object {
        private const val PROVINCE_VALUE = 1
        private const val CITY_VALUE = 2
        private const val AREA_VALUE = 5
    }
}
