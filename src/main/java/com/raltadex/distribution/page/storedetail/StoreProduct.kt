/*
 * Holds the two distinct integer codes, 1 and 2, used as store product type values.
 */
package com.raltadex.distribution.page.storedetail

object StoreProduct {

    const val SELL_WELL_TYPE = 1
    const val NEW_SHELF_TYPE = 2
}
