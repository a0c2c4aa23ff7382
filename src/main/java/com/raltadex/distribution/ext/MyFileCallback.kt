package com.raltadex.distribution.ext

import android.content.Context
import com.lzy.okgo.callback.FileCallback

/**
 * Downloads into destFileDir/destFileName; the caller handles success, error and progress.
 */
abstract class MyFileCallback(
    protected val context: Context,
    destFileDir: String,
    destFileName: String
) : FileCallback(destFileDir, destFileName)
