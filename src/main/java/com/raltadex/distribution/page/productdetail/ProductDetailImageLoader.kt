/*
 * Lets the banner library draw product images: each banner item is loaded into its ImageView
 * through Glide, using the item's img field.
 */
package com.raltadex.distribution.page.productdetail

import android.content.Context
import android.widget.ImageView
import com.raltadex.distribution.ext.GlideApp
import com.youth.banner.loader.ImageLoader

class ProductDetailImageLoader : ImageLoader() {
    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        (path as? ProductImageModel)?.let {
            // Items that are not a ProductImageModel fall through the safe cast and leave the view
            // unchanged.
            GlideApp.with(context)
                    .load(it.img)
                    .into(imageView)
        }
    }
}
