/*
 * Turns a property into "name：value" followed by the separator given at construction.
 */
package com.raltadex.distribution.page.productdetail

class ProductSpecLineFormatter(private val semicolon: String): (ProductPropertyModel) -> String {
    override fun invoke(it: ProductPropertyModel): String {
        return it.name + "：" + it.value + semicolon
    }
}
