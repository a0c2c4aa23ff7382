/*
 * Builds a new product properties adapter on each call, with nothing shared between calls.
 */
package com.raltadex.distribution.page.productdetail

object ProductPropertiesAdapterFactory : () -> ProductDetailActivity.ProductPropertiesAdapter {
    override fun invoke(): ProductDetailActivity.ProductPropertiesAdapter {
        return ProductDetailActivity.ProductPropertiesAdapter()
    }
}
