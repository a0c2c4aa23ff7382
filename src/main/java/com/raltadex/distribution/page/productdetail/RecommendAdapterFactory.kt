/*
 * Builds a new recommended-products adapter on each call, with nothing shared between calls.
 */
package com.raltadex.distribution.page.productdetail

object RecommendAdapterFactory : () -> ProductDetailActivity.RecommendProductAdapter {
    override fun invoke(): ProductDetailActivity.RecommendProductAdapter {
        return ProductDetailActivity.RecommendProductAdapter()
    }
}
