/*
 * Holds one group-buy record that Gson fills from the JSON keys named in each SerializedName
 * annotation. It also derives values from the raw fields: whether the item is delisted, how many
 * more participants the group still needs, and the gap between the advised price and the group
 * price. toProductInfo maps the record into a ProductInfoModel, filling slots that have no
 * group-buy counterpart with fixed literals.
 */
package com.raltadex.distribution.page.groupbuydetail

import com.raltadex.distribution.page.groupbuylist.GroupBuyStatus
import com.raltadex.distribution.page.productdetail.ProductInfoModel
import com.raltadex.distribution.page.tabhome.StepPriceModel
import com.google.gson.annotations.SerializedName

import java.math.BigDecimal
import java.util.ArrayList

/**
 * Two properties take names that differ from their JSON keys: groupLeftTime is read into
 * gpLeftTime, and goodsId is read into productId.
 */
data class GroupBuyInfoModel(
    @SerializedName("goodsName") val goodsName: String,
    @SerializedName("categoryAId") val categoryAId: Long,
    @SerializedName("categoryBId") val categoryBId: Long,
    @SerializedName("supplierId") val supplierId: Long,
    @SerializedName("supplier") val supplier: String?,
    @SerializedName("sellingPoint") val sellingPoint: String,
    @SerializedName("gpPrice") val gpPrice: Long,
    @SerializedName("advisePrice") val advisePrice: Long,
    @SerializedName("minOrder") val minOrder: Int,
    @SerializedName("minOrderUnit") val minOrderUnit: String,
    @SerializedName("gpUnit") val gpUnit: String,
    @SerializedName("gpMinNumber") val gpMinNumber: Int,
    @SerializedName("freight") val freight: Long,
    @SerializedName("industBeltId") val industBeltId: Long?,
    @SerializedName("industBelt") val industBelt: String?="",
    @SerializedName("designerId") val designerId: Long?,
    @SerializedName("coverImage") val coverImage: String?="",
    @SerializedName("gpStarttime") val gpStarttime: String,
    @SerializedName("gpEndtime") val gpEndtime: String,
    @SerializedName("deliveryTime") val deliveryTime: String,
    @SerializedName("category") val category: String,
    @SerializedName("maxNum") val maxNum: Int,
    @SerializedName("maxNumUnit") val maxNumUnit: String,
    @SerializedName("gpCurrentNumber") val gpCurrentNumber: Int,
    @SerializedName("gpStatus") val gpStatus: GroupBuyStatus,
    @SerializedName("groupLeftTime") val gpLeftTime: Long,
    @SerializedName("goodsId") val productId: Long,
    @SerializedName("delflag") val delflag: Int,
    @SerializedName("status") val status: ProductState,
    @SerializedName("originalNum") val originalNum: Int,
    @SerializedName("productCode") val productCode: String
) {


    /**
     * 是否下架
     */
    val isDelete: Boolean get() {
        // Only the value 1 counts as delisted; 0 or any other number gives false.
        return delflag == 1
    }
    /**
     * 剩余需要成团人数
     */
    val residueNum: Int get() {
        // For example, with gpMinNumber 10 and gpCurrentNumber 7 the result is 3, while 12 current
        // participants gives -2, which is clamped to 0.
        val d=BigDecimal(gpMinNumber).minus(BigDecimal(gpCurrentNumber))
        return if (d.toInt()<0)0 else d.toInt()
    }

    /**
     * 建议价与团购价之差，最小为0
     */
    val earningPrice: Long get() {
        // For example, advisePrice 1500 and gpPrice 1200 give 300, and a gpPrice above advisePrice
        // is clamped to 0.
        val d=BigDecimal(advisePrice).minus(BigDecimal(gpPrice))
        return if (d.toLong()<0)0 else d.toLong()
    }

     fun toProductInfo(): ProductInfoModel {
        // The arguments are positional, so their order must match ProductInfoModel's constructor
        // exactly. Any change to that constructor means updating this call.
        return ProductInfoModel(
                goodsName,
                gpPrice,
                0,
                "",
                supplier,
                0,
                advisePrice,
                industBelt,
                category,
                sellingPoint,
                minOrder,
                minOrderUnit,
                freight,
                designerId,
                0L,
                productId,
                status,
                delflag,
                "",
                productCode,
                originalNum,
                2,
                ArrayList<StepPriceModel>(),
                null,
                1,
                null,
                null,
                null
        )
    }
}
