/*
 * Adapts Glide to the banner library's ImageLoader so each carousel slide shows a
 * ProductImageModel's img.
 */
package com.raltadex.distribution.page.groupbuydetail

import android.content.Context
import android.widget.ImageView
import com.raltadex.distribution.ext.GlideApp
import com.raltadex.distribution.page.productdetail.ProductImageModel
import com.youth.banner.loader.ImageLoader

/**
 * Description: 拼团详情的轮播图图片加载
 */
class GroupBuyDetailBannerImageLoader : ImageLoader() {
    /**
     * Slides whose data is not a ProductImageModel are skipped by the safe cast, which leaves the
     * ImageView unchanged.
     */
    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        (path as? ProductImageModel)?.let { image ->
            GlideApp.with(context)
                    .load(image.img)
                    .into(imageView)
        }
    }
}
