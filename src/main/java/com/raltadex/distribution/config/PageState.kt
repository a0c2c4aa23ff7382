/*
 * Reports how a page's load went: failed or ended, each with an optional tag.
 */
package com.raltadex.distribution.config

interface PageState {
    fun loadError(tag: Any? = null)
    fun loadEnd(tag: Any? = null)
}
