/*
 * Sealed root of poster item data, so a when over its subclasses can be exhaustive.
 */
package com.raltadex.distribution.page.poster

sealed class PosterModel
