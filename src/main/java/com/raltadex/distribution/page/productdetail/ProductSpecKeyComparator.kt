/*
 * Orders items by their ProductSpecModel keySort. compareValues puts a null key before any
 * non-null key.
 */
package com.raltadex.distribution.page.productdetail

import java.util.Comparator

class ProductSpecKeyComparator<T>: Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as ProductSpecModel).keySort, (o2 as ProductSpecModel).keySort)
    }

}
