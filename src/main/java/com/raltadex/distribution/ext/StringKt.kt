/*
 * Encodes the string as a QR bitmap whose side is size dp in pixels, e.g. 100 at density 2 gives
 * 200.
 */
package com.raltadex.distribution.ext

import android.graphics.Bitmap
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.raltadex.distribution.App

suspend fun String.showQRCode(size: Int): Bitmap = QRCodeEncoder.syncEncodeQRCode(
        this,
        (App.app.resources.displayMetrics.density * size + 0.5f).toInt()
)
