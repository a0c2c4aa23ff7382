/*
 * Builds locations under the image folder of the external cache, creating the folder when it is
 * missing. Both functions throw if externalCacheDir is null.
 */
package com.raltadex.distribution.ext

import android.net.Uri
import com.raltadex.distribution.App
import java.io.File

const val IMAGE_PATH = "image"

//  获取图片存储Dir的方法
fun getImageDir(): File {
    val picPath = "${App.app.externalCacheDir!!.absolutePath}/$IMAGE_PATH"
    val file = File(picPath)
    if (!file.exists()) {
        file.mkdirs()
    }
    return file
}

//  获取图片存储图片的的方法
fun getImagePath(): Uri {
    val picPath = "${App.app.externalCacheDir!!.absolutePath}/$IMAGE_PATH"
    val file = File(picPath)
    if (!file.exists()) {
        file.mkdirs()
    }
    // The name is System.nanoTime() plus .jpg, so each call yields a fresh Uri; no file is created
    // here.
    return Uri.fromFile(File("${file.absolutePath}/${System.nanoTime()}.jpg"))
}
