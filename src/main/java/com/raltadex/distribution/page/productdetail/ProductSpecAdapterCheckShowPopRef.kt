package com.raltadex.distribution.page.productdetail

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Mutable property reference to productSpecAdapter, bound to one activity. Name, owner and
 * signature must keep describing that same property.
 */
class ProductSpecAdapterCheckShowPopRef(activity: ProductDetailActivity): MutablePropertyReference0(activity) {
    override fun get(): Any? {
        return (receiver as ProductDetailActivity).productSpecAdapter
    }

    override fun getName(): String {
        return "productSpecAdapter"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ProductDetailActivity::class.java)
    }

    override fun getSignature(): String {
        return "getProductSpecAdapter()Lcom/raltadex/distribution/page/productdetail/ProductDetailActivity${'$'}ProductSpecAdapter;"
    }

    override fun set(value: Any?) {
        (receiver as ProductDetailActivity).productSpecAdapter = value as ProductDetailActivity.ProductSpecAdapter
    }

}
