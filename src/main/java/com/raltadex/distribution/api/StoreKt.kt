/*
 * Exposes the Store client, which Retrofit creates on first access.
 */
@file:JvmName("StoreKt")

package com.raltadex.distribution.api

import com.raltadex.distribution.config.retrofit

val storeApi: Store by lazy {
    retrofit.create(Store::class.java)
}
