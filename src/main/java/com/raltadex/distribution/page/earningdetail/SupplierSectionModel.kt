/*
 * Wraps a supplier-goods pair as a section entry built through the single-argument, content-row
 * constructor.
 */
package com.raltadex.distribution.page.earningdetail

import com.chad.library.adapter.base.entity.SectionEntity

data class SupplierSectionModel(val supplierAdapterModel: SupplierAdapterModel): SectionEntity<SupplierAdapterModel>(supplierAdapterModel)
