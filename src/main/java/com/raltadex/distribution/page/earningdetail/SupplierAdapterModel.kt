/*
 * Pairs a supplier model with a goods model as one list item's data.
 */
package com.raltadex.distribution.page.earningdetail

data class SupplierAdapterModel(
    val supplierListModel: SupplierListModel,
    val goodsListModel: GoodsListModel
)
