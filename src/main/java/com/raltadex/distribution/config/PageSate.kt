package com.raltadex.distribution.config

interface PageSate {
    fun loadError(tag: Any? = null)
    fun loadEnd(tag: Any? = null)
}
