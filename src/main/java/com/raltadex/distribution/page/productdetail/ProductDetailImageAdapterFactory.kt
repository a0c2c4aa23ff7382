/*
 * Builds a new, empty image adapter for the product detail screen on each call, with nothing
 * shared between calls.
 */
package com.raltadex.distribution.page.productdetail

object ProductDetailImageAdapterFactory: () -> ProductDetailActivity.ProductDetailImageAdapter {
    override fun invoke(): ProductDetailActivity.ProductDetailImageAdapter {
        return ProductDetailActivity.ProductDetailImageAdapter()
    }
}
