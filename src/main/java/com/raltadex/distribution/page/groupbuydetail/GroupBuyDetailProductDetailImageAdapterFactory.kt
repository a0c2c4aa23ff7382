/*
 * Acts as a no-argument factory function: each invoke builds a new ProductDetailImageAdapter, so
 * callers never share one instance.
 */
package com.raltadex.distribution.page.groupbuydetail

import com.raltadex.distribution.page.productdetail.ProductDetailActivity

/**
 * Description: 拼团详情图片适配器工厂类
 */
object GroupBuyDetailProductDetailImageAdapterFactory : () -> ProductDetailActivity.ProductDetailImageAdapter {
    override fun invoke() = ProductDetailActivity.ProductDetailImageAdapter()
}
