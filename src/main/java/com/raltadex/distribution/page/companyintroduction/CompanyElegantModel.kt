/*
 * Holds one elegant image entry as Gson parses it, with the JSON key upSort mapped onto sort.
 */
package com.raltadex.distribution.page.companyintroduction

import com.google.gson.annotations.SerializedName

data class CompanyElegantModel (
        @SerializedName("elegantUrl")
        val elegantUrl: String,
        @SerializedName("id")
        val id: Long,
        @SerializedName("upSort")
        val sort: Int
)
