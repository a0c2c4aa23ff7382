package com.raltadex.distribution.api

import com.raltadex.distribution.config.retrofit

/**
 * Built on first access, then shared; retrofit is built only once.
 */
val userApi: User by lazy { retrofit.create(User::class.java) }
