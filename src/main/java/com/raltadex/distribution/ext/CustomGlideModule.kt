/*
 * Empty annotated module letting Glide generate its app-wide API.
 */
package com.raltadex.distribution.ext

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class CustomGlideModule : AppGlideModule() {
}
