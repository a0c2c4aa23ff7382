/*
 * Orders items by their sort field, smallest first, after casting both to ProductCheckSpecModel.
 */
package com.raltadex.distribution.page.productdetail

import java.util.Comparator

class ProductCheckSpecSortComparator<T>: Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        return compareValues((o as ProductCheckSpecModel).sort, (o1 as ProductCheckSpecModel).sort)
    }
}
