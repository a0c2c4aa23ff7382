/*
 * Data holder with a single field: the order number.
 */
package com.raltadex.distribution.ext

data class DeleteOrder(
    val orderNo: String
)
