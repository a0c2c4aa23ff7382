/*
 * Opens four private SharedPreferences stores from App.app, each under its own file name. Each
 * store is created lazily on first access and then reused.
 */
package com.raltadex.distribution.ext

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import com.raltadex.distribution.App

object SpExt {
    /**
     * Because of lazy, App.app must already be set when any of these stores is first read.
     */
    val authSp: SharedPreferences by lazy {
        App.app.getSharedPreferences(
            "AUTH",
            Context.MODE_PRIVATE
        )
    }

    val searchSp: SharedPreferences by lazy {
        App.app.getSharedPreferences(
            "Search", MODE_PRIVATE
        )
    }

    val searchStoreSp: SharedPreferences by lazy {
        App.app.getSharedPreferences(
            "StoreSearch",
            Context.MODE_PRIVATE
        )
    }

    val updateSp: SharedPreferences by lazy {
        App.app.getSharedPreferences("Update", MODE_PRIVATE)
    }
}
