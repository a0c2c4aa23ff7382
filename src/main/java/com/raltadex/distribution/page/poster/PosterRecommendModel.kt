/*
 * Wraps one ProductModel as a PosterModel subtype for poster content.
 */
package com.raltadex.distribution.page.poster

import com.raltadex.distribution.page.tabhome.ProductModel

data class PosterRecommendModel(val model: ProductModel):PosterModel()
