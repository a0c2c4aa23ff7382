/*
 * Lists three kinds of company rich text. Each kind maps to a fixed integer code for serialization
 * and to a string resource for display.
 */
package com.raltadex.distribution.page.companyintroduction

import androidx.annotation.StringRes
import com.raltadex.distribution.R
import com.raltadex.distribution.ext.EnumIntConvert

enum class CompanyRichTextType : EnumIntConvert<CompanyRichTextType> {

    INTRODUCTION,
    QUALIFICATION,
    SERVICE;

    override fun serialize(): Int = when (this) {
        CompanyRichTextType.INTRODUCTION -> INTRODUCTION_VALUE
        CompanyRichTextType.QUALIFICATION -> QUALIFICATION_VALUE
        CompanyRichTextType.SERVICE -> SERVICE_VALUE
    }

    /**
     * Any code other than 2 or 3 gives INTRODUCTION, including null, 1 and unknown codes such as
     * 7. This matches getDefault.
     */
    override fun deserialize(label: Int?): CompanyRichTextType = when (label) {
        QUALIFICATION_VALUE -> CompanyRichTextType.QUALIFICATION
        SERVICE_VALUE -> CompanyRichTextType.SERVICE
        else -> CompanyRichTextType.INTRODUCTION
    }

    override fun getDefault(): CompanyRichTextType {
        return CompanyRichTextType.INTRODUCTION
    }

    @StringRes fun displayStringRes(): Int = when (this) {
        INTRODUCTION -> R.string.company_introduction
        QUALIFICATION -> R.string.company_qualification
        SERVICE -> R.string.company_service
    }

    companion object {
        /**
         * These codes are what serialize writes and deserialize reads. Changing one breaks reading
         * values stored with the old code.
         */
        private const val INTRODUCTION_VALUE = 1
        private const val QUALIFICATION_VALUE = 2
        private const val SERVICE_VALUE = 3
    }
}
