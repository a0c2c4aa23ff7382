package com.raltadex.distribution.api

import com.raltadex.distribution.config.getRetrofit

/**
 * Built on first access, then shared; getRetrofit() runs only once.
 */
val userApi: User by lazy { getRetrofit().create(User::class.java) }
