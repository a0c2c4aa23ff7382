/*
 * Section list entry: the header flag and text go to the superclass, and the product is stored in
 * t.
 */
package com.raltadex.distribution.page.tabhome

import com.chad.library.adapter.base.entity.SectionEntity

data class ClassifyProductSectionModel(val isCarHead: Boolean, val carHead: String, val productModel: ProductModel) :
    SectionEntity<ProductModel>(isCarHead, carHead) {
    init {
        t = productModel
    }
}
