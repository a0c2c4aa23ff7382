/*
 * Gson-mapped body that holds only the numeric id field.
 */
package com.raltadex.distribution.page.addinvoice

import com.google.gson.annotations.SerializedName

data class AddInvoiceModel(
    @SerializedName("id")
    val id: Long
)
