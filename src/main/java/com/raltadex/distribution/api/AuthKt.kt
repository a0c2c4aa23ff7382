/*
 * Lazily builds the shared Auth client from retrofit on first access.
 */
package com.raltadex.distribution.api

import com.raltadex.distribution.config.retrofit

val authApi: Auth by lazy { retrofit.create(Auth::class.java) }
