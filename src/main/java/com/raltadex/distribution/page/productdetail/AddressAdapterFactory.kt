/*
 * Acts as a no-argument function that returns a new AddressAdapter on every call.
 */
package com.raltadex.distribution.page.productdetail

/**
 * 创建收货地址适配器
 */
object AddressAdapterFactory : () -> ProductDetailActivity.AddressAdapter {

    override fun invoke(): ProductDetailActivity.AddressAdapter {
        return ProductDetailActivity.AddressAdapter()
    }
}
