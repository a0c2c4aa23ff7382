/*
 * Acts as a no-argument factory function: each invoke builds a new ProductPropertiesAdapter, so
 * callers never share one instance.
 */
package com.raltadex.distribution.page.groupbuydetail

import com.raltadex.distribution.page.productdetail.ProductDetailActivity

/**
 * Description: 拼团的属性适配器工厂类
 */
object GroupBuyDetailPropertiesAdapterFactory : () -> ProductDetailActivity.ProductPropertiesAdapter {
    override fun invoke() = ProductDetailActivity.ProductPropertiesAdapter()
}
