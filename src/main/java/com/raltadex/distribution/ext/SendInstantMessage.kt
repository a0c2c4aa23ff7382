/*
 * Immutable message wrapping one text string, compared by value as a data class.
 */
package com.raltadex.distribution.ext

data class SendInstantMessage(val message: String)
