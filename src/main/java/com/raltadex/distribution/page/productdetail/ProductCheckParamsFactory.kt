/*
 * Returns a new, empty HashMap from Long to ProductCheckSpecModel on every invocation.
 */
package com.raltadex.distribution.page.productdetail

import java.util.HashMap

object ProductCheckParamsFactory: () -> HashMap<Long, ProductCheckSpecModel> {

    override fun invoke(): HashMap<Long, ProductCheckSpecModel> {
        return HashMap<Long, ProductCheckSpecModel>()
    }
}
