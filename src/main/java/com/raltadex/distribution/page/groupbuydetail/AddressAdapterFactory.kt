/*
 * Supplies a fresh ProductDetailActivity.AddressAdapter each time it is invoked, so it can be
 * passed wherever a factory function is expected.
 */
package com.raltadex.distribution.page.groupbuydetail

import com.raltadex.distribution.page.productdetail.ProductDetailActivity

object AddressAdapterFactory : () -> ProductDetailActivity.AddressAdapter {
    override fun invoke(): ProductDetailActivity.AddressAdapter {
        return ProductDetailActivity.AddressAdapter()
    }
}
