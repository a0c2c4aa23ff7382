/*
 * A memberless singleton: every reference is one shared instance carrying no data.
 */
package com.raltadex.distribution.ext

object FetchMyCardsMessage
