/*
 * Holds one order's detail as Gson deserializes it, with each property bound to its JSON key
 * through SerializedName and prices kept as whole-number Long values. Four computed getters at the
 * end turn the raw codes into flags. They read only constructor values, so they give the same
 * answer on every call and need no call order.
 */
package com.raltadex.distribution.page.orderdetail

import com.raltadex.distribution.page.order.SpecsListModel
import com.google.gson.annotations.SerializedName

/**
 * 订单模型类
 */
data class OrderDetailModel (
        /** 订单状态 枚举值:状态（1：待付款，2：待发货，3：待收货，4：已完成,5:推广中,6:退款/售后)*/
        @SerializedName("orderState") val orderState: Int,
        /** 物流单号*/
        @SerializedName("logisticsNo") val logisticsNo: String,
        /** 物流名称*/
        @SerializedName("express") val express: String,
        /** 收件人*/
        @SerializedName("receiver") val receiver: String,
        /** 收件人电话*/
        @SerializedName("mobileNumber") val mobileNumber: String,
        /** 退货地址*/
        @SerializedName("address") val address: String,
        /** 商家名称或厂商名称*/
        @SerializedName("supplier") val supplier: String,
        /** 商品名称*/
        @SerializedName("goodsName") val goodsName: String,
        /** 商品价格 单位：分*/
        @SerializedName("goodsPrice") val goodsPrice: Long,
        /** 剩余时间*/
        @SerializedName("timeRemaining") val timeRemaining: Long,
        /** 砍价当前价格*/
        @SerializedName("currentPrice") val currentPrice: Long,
        /** 商品数量*/
        @SerializedName("goodsNumber") val goodsNumber: Int,
        /** 商品ID*/
        @SerializedName("goodsId") val goodsId: Long,
        /** 是否开具发票,枚举值:1,是,2,否*/
        @SerializedName("whetherInvoice") val whetherInvoice: Int,
        /** 总价 单位:分*/
        @SerializedName("totalPrice") val totalPrice: Long,
        /** 运费 单位:分*/
        @SerializedName("freight") val freight: Long,
        /** 实付款 单位:分*/
        @SerializedName("actualPrice") val actualPrice: Long,
        /** 发票类型(0:无、1:增值税普通发票、2：增值税专用发票)*/
        @SerializedName("invoiceType") val invoiceType: Int,
        /** 发票抬头*/
        @SerializedName("invoiceRise") val invoiceRise: String,
        /** 纳税人识别号*/
        @SerializedName("invoiceDuty") val invoiceDuty: String,
        /** 订单编号*/
        @SerializedName("orderNo") val orderNo: String,
        /** 订单列表图片*/
        @SerializedName("orderListPicture") val orderListPicture: String,
        /** 支付编号 第三方交易号*/
        @SerializedName("payNumber") val payNumber: String,
        /** 支付方式 1.支付宝 2.微信 3.银联全渠道支付*/
        @SerializedName("payType") val payType: Int?,
        /** 下单时间*/
        @SerializedName("orderTime") val orderTime: String,
        /** 付款时间*/
        @SerializedName("payTime") val payTime: String,
        /** 成交时间 用户收到货时间*/
        @SerializedName("deliveryTime") val deliveryTime: String,
        /** 要求几日成团*/
        @SerializedName("gpDeliveryTime") val gpDeliveryTime: String,
        /** 拼团结束时间*/
        @SerializedName("gpEndtime") val gpEndtime: String,
        /** 1.普通商品2.拼团商品*/
        @SerializedName("orderType") val orderType : Int,
        /** 1.拼团成功 2.拼团进行中 3.拼团失败*/
        @SerializedName("gpStatus") val gpStatus : Int,
        /** 退货类型 1.未支付则为自动关闭 2.已支付未成团，发货前，用户申请退货退款 3.已支付未成团，发货前，用户在手机端商城活动未成团用户申请退款退货 4.已支付未成团，发货前，商家未发货用户申请退货退款*/
        @SerializedName("cancelType") val cancelType : Int?,
        /** 拼团商品规格*/
        @SerializedName("specsList") val specsList : List<SpecsListModel>?,
        /** 发票备注*/
        @SerializedName("invoiceRemarks") val invoiceRemarks : String?,
        /** 商品总价*/
        @SerializedName("totalGoodsprice") val totalGoodsprice : Long,
        /** 订单金额修改状态 1.已修改 2.未修改*/
        @SerializedName("orderUpdateStatus") val orderUpdateStatus : Int,
        /** 修改后的商品总价 单位：分*/
        @SerializedName("totalGoodspriceUpdate") val totalGoodspriceUpdate : Long,
        /** 修改后的运费单位：分*/
        @SerializedName("freightUpdate") val freightUpdate : Long,
        /** 修改后的订单总价 单位：分*/
        @SerializedName("totalPriceUpdate") val totalPriceUpdate : Long,
        /** 店铺名称(没有店铺为空)*/
        @SerializedName("shopName") val shopName : String?,
        /** 店铺ID(没有店铺为空)*/
        @SerializedName("shopId") val shopId : Long?
) {
    // True whenever shopId is present, whatever its number, even zero. shopName is not consulted,
    // so a record with a name but no id counts as having no store.
    val isExtendStore: Boolean get() {
        shopId?.let {
            return true
        }
        return false
    }

    // Only the code 1 counts as edited; 2 or any unlisted code reads as unedited.
    val isEditPrice: Boolean get() {
        return orderUpdateStatus == 1
    }

    // Needs three things at once: orderState 4, cancelType 2 or 4, and a non-null payType. For
    // example, state 4 with cancel 2 and payType 1 gives true, and the same with payType null
    // gives false. State 3 with cancel 4 gives false at the first check.
    val isPay: Boolean get() {
        // A null cancelType ends here with false, so the later comparisons only ever see a real
        // code.
        if (orderState != 4 || cancelType == null) {
            return false
        } else {
            if (cancelType == 2 || cancelType == 4) {
                // Because let is inline, the return inside it leaves the getter itself. Only
                // payType's presence matters; its value is never examined.
                payType?.let {
                    return true;
                }
            }
        }
        return false
    }

    // Only orderType 2 marks a group-buy order; 1 or any other code gives false.
    val isGroupBuy: Boolean get() {
        return orderType == 2
    }
}
