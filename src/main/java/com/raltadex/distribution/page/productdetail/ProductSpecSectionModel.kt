/*
 * Adapts a spec to the adapter library's SectionEntity, as either a header row with text or a spec
 * row.
 */
package com.raltadex.distribution.page.productdetail

import com.chad.library.adapter.base.entity.SectionEntity

class ProductSpecSectionModel : SectionEntity<ProductSpecModel> {

    val productSpecModel: ProductSpecModel?

    constructor(
        isHeader: Boolean,
        header: String?,
        productSpecModel: ProductSpecModel?
    ) : super(isHeader, header) {
        this.productSpecModel = productSpecModel

        // Copies the spec into the base class's t field as well.
        t = productSpecModel
    }
}
