/*
 * Gives a check-spec model's paramName as text, or one space when the model or its paramName is
 * null.
 */
package com.raltadex.distribution.page.productdetail

object CheckSpecStrFormatter: (ProductCheckSpecModel?) -> CharSequence {
    override fun invoke(it: ProductCheckSpecModel?): CharSequence {
        return it?.paramName ?: " "
    }
}
