/*
 * Holds one order record read from JSON, with each field filled by Gson through its SerializedName
 * key, and derives three flags from its integer codes. The flags read only stored fields, so they
 * always agree with the data the object was built from, and because every property is a val, a
 * changed order means building a new instance.
 */
package com.raltadex.distribution.page.order

import com.google.gson.annotations.SerializedName

/**
 * payType, cancelType and specsList are the only fields declared nullable, so code reading them
 * must handle null.
 */
data class OrderListModel(
    @SerializedName(
        "orderNo"
    )
    val orderNo: String,
    @SerializedName(
        "ascription"
    )
    val ascription: String,
    @SerializedName(
        "supplier"
    )
    val supplier: String,
    @SerializedName(
        "goodsName"
    )
    val goodsName: String,
    @SerializedName(
        "goodsNumber"
    )
    val goodsNumber: Int,
    @SerializedName(
        "freight"
    )
    val freight: Long,
    @SerializedName(
        "totalPrice"
    )
    val totalPrice: Long,
    @SerializedName(
        "goodsPrice"
    )
    val goodsPrice: Long,
    @SerializedName(
        "orderListPicture"
    )
    val orderListPicture: String,
    @SerializedName(
        "actualPrice"
    )
    val actualPrice: Long,
    @SerializedName(
        "orderTime"
    )
    val orderTime: String,
    @SerializedName(
        "mobileNumber"
    )
    val mobileNumber: String,
    @SerializedName(
        "orderState"
    )
    val orderState: Int,
    @SerializedName(
        "payNumber"
    )
    val payNumber: String,
    @SerializedName(
        "payTime"
    )
    val payTime: String,
    @SerializedName(
        "payType"
    )
    val payType: Int?,
    @SerializedName(
        "userName"
    )
    val userName: String,
    @SerializedName(
        "whetherInvoice"
    )
    val whetherInvoice: Int,
    @SerializedName(
        "category"
    )
    val category: String,
    @SerializedName(
        "id"
    )
    val id: Long,
    @SerializedName(
        "currentPrice"
    )
    val currentPrice: Long,
    @SerializedName(
        "orderType"
    )
    val orderType: Int,
    @SerializedName(
        "gpStatus"
    )
    val gpStatus: Int,
    @SerializedName(
        "logisticsNo"
    )
    val logisticsNo: String,
    @SerializedName(
        "goodsId"
    )
    val goodsId: Long,
    @SerializedName(
        "gpEndTime"
    )
    val gpEndTime: String,
    @SerializedName(
        "gpDeliveryTime"
    )
    val gpDeliveryTime: String,
    @SerializedName(
        "cancelType"
    )
    val cancelType: Int?,
    @SerializedName(
        "specsList"
    )
    val specsList: List<SpecsListModel>?,
    //总的原始价格
    @SerializedName(
        "totalGoodsprice"
    )
    val totalGoodsprice: Long,
    //订单修改状态:1:可修改，0：不可修改
    @SerializedName(
        "orderUpdateStatus"
    )
    val orderUpdateStatus: Int,
    //修改后的总额
    @SerializedName("totalGoodspriceUpdate")
    val totalGoodspriceUpdate: Long,
    //修改后的运费
    @SerializedName("freightUpdate")
    val freightUpdate: Long,
    //修改后的售价
    @SerializedName("totalPriceUpdate")
    val totalPriceUpdate: Long,
){
    // True only when orderUpdateStatus is exactly 1; 0 and any other code give false.
    val isEditPrice: Boolean get() {
        return orderUpdateStatus == 1
    }

    // True only when all three nested checks pass. For example, orderState 4, cancelType 2 and
    // payType 1 give true, while the same order with cancelType 3 or a null payType falls through
    // to false.
    val isPay: Boolean get() {
        // Checking cancelType for null first lets the comparisons below run on a non-null value.
        if (orderState == 4&&cancelType!=null){
            if (cancelType == 2||cancelType ==4){
                if (payType != null){
                    return true
                }
            }
        }
        return false
    }

    // Only orderType 2 counts; every other value, including 0, gives false.
    val isGroupBuy: Boolean get() {
        return orderType == 2
    }
}
