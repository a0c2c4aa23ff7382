/*
 * Holds the lazily created Order client and builds the request body for order submission.
 * addOrderParams maps product, address, invoice and spec choices onto the server's field names.
 */
package com.raltadex.distribution.api

import com.raltadex.distribution.config.retrofit
import com.raltadex.distribution.ext.gson
import com.raltadex.distribution.page.invoice.InvoiceModel
import com.raltadex.distribution.page.productdetail.ProductCheckSpecModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject

val orderApi: Order by lazy { retrofit.create(Order::class.java) }

fun addOrderParams(
    productPrice: Long,
    productId: Long,
    productCount: Int,
    addressId: Long,
    invoiceModel: InvoiceModel?,
    productType: Int,
    specs: List<ProductCheckSpecModel>?
): JsonObject {
    val addJson = JsonObject()
    addJson.addProperty("goodsId", productId)
    addJson.addProperty("goodsPrice", productPrice)
    addJson.addProperty("goodsNumber", productCount)
    // The address id goes out under the key "refNo".
    addJson.addProperty("refNo", addressId)
    addJson.addProperty("orderType", productType)
    // Sends 1 when an invoice was chosen and 0 when invoiceModel is null, and only the first case
    // also gets invoiceId.
    addJson.addProperty("whetherInvoice", if (invoiceModel == null) 0 else 1)
    invoiceModel?.let {
        addJson.addProperty("invoiceId", invoiceModel.id)
    }
    // A null specs leaves specsList out entirely, while an empty list still sends an empty array.
    // Each spec is serialized with the shared gson as a ProductCheckSpecModel.
    specs?.let {
        val jsonArray = JsonArray()
        specs.forEach { spec ->
            val json = gson.toJsonTree(spec, ProductCheckSpecModel::class.java)
            jsonArray.add(json.asJsonObject)
        }
        addJson.add("specsList", jsonArray)
    }

    return addJson
}
