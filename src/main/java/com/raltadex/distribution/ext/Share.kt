/*
 * Returns the app's internal files directory path with a trailing slash appended.
 */
package com.raltadex.distribution.ext

import com.raltadex.distribution.App

object Share {

    fun getShareFilePath(): String {
        return App.app.filesDir.absolutePath + "/"
    }
}
