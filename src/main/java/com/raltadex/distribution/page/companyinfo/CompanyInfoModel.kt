/*
 * Gson-mapped company details for the info page; the JSON key enterpriseName is read into
 * companyName, and the other fields keep their own keys.
 */
package com.raltadex.distribution.page.companyinfo

import com.google.gson.annotations.SerializedName

data class CompanyInfoModel(
        @SerializedName("enterpriseName")
        val companyName: String,
        @SerializedName("region")
        val region: String,
        @SerializedName("industryName")
        val industryName: String,
        @SerializedName("licensePicture")
        val licensePicture: String
)
