/*
 * Immutable message with an image string and optional text, defaulting to empty.
 */
package com.raltadex.distribution.ext

data class SendGroupMessage(val image: String, val text: String? = "")
