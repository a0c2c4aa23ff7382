package com.raltadex.distribution.page.productdetail

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

/**
 * Mutable reference to productSpecAdapter, bound to the given activity. get and set go through
 * that activity's field, so later reassignments are seen.
 */
private class ShowSpecPopImgSpecAdapterRef(activity: ProductDetailActivity) : MutablePropertyReference0(activity) {
    override fun get(): ProductDetailActivity.ProductSpecAdapter? {
        return (receiver as ProductDetailActivity).productSpecAdapter
    }


    override fun getName(): String {
        return "productSpecAdapter"
    }

    override fun getOwner(): KDeclarationContainer {
        return ProductDetailActivity::class
    }

    /**
     * Owner, name and signature identify the property. Keep them in step if productSpecAdapter is
     * renamed or retyped.
     */
    override fun getSignature(): String {
        return "getProductSpecAdapter()" +
                "Lcom/raltadex/distribution/page/productdetail/ProductDetailActivity\$ProductSpecAdapter;"
    }

    override fun set(value: Any?) {
        (receiver as ProductDetailActivity).productSpecAdapter = value as ProductDetailActivity.ProductSpecAdapter?
    }

}
