/*
 * Wraps a BoughtProductModel as one PosterModel variant for poster lists.
 */
package com.raltadex.distribution.page.poster

data class PosterBoughtModel(
    val model: BoughtProductModel
) : PosterModel()
