/*
 * Glide transformation that redraws each image onto a pooled ARGB_8888 bitmap of the source's own
 * size, painting it through a clamped bitmap shader into a rounded rectangle whose corner radius
 * is the constructor's round value scaled by screen density.
 */
package com.raltadex.distribution.ext

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.raltadex.distribution.App
import java.security.MessageDigest

class GlideRoundTransform(private val round: Int ) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The output copies the source dimensions, so outWidth and outHeight play no part in the
        // result.
        val bitmap = pool.get(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        val rectF = RectF(0F, 0F, toTransform.width.toFloat(), toTransform.height.toFloat())
        // corner radius given in dp, converted to pixels
        val radius = App.app.resources.displayMetrics.density * round + 0.5F
        // With density 2.0 and round 8, the radius is 2.0 × 8 + 0.5 = 16.5 px.
        canvas.drawRoundRect(rectF, radius, radius, paint)
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
    }
}
