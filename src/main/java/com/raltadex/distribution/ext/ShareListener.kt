/*
 * Callback interface receiving a context, a platform name and a file path.
 */
package com.raltadex.distribution.ext

import android.content.Context

interface ShareListener {
    fun onShare(context: Context, platform: String, filePath: String)
}
