/*
 * Lazily builds the shared Other client from retrofit on first access.
 */
package com.raltadex.distribution.api

import com.raltadex.distribution.config.retrofit

val otherApi: Other by lazy { retrofit.create(Other::class.java) }
