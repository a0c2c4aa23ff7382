/*
 * Wraps a single recordId read from the JSON key of the same name.
 */
package com.raltadex.distribution.page.buycard

import com.google.gson.annotations.SerializedName

data class OrderCardModel(
        @SerializedName("recordId")
        val recordId: Long
)
