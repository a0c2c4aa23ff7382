package com.raltadex.distribution.page.groupbuydetail

import com.raltadex.distribution.page.productdetail.ProductPropertyModel

/**
 * Formats a property as "name：value" followed by the given separator.
 */
class GroupBuyDetailPropertyFormatter(private val semicolon: String) : (ProductPropertyModel) -> String {
    override fun invoke(it: ProductPropertyModel): String {
        // Name "color", value "red" and separator ";" give "color：red;", so the separator also
        // follows the last property.
        return "${it.name}：${it.value}$semicolon"
    }
}
