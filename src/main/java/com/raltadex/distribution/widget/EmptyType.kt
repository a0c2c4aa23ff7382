/*
 * Defines the kinds of empty or error state a list screen can show, each tied to a fixed integer
 * code, a description string and an illustration. serialize and deserialize implement
 * EnumIntConvert so that a kind can round-trip through an Int, such as an XML attribute.
 * deserialize is an instance method, so callers invoke it on any constant. Null or unrecognised
 * codes fall back to NET, the same kind getDefault reports.
 */
package com.raltadex.distribution.widget

import androidx.annotation.DrawableRes
import com.raltadex.distribution.R
import com.raltadex.distribution.ext.EnumIntConvert

enum class EmptyType: EnumIntConvert<EmptyType> {

    PRODUCT, //供应
    COLLECT, //收藏
    MESSAGE, //消息
    ADDRESS, //地址
    SHOPPING, //购物袋
    NET, //网络错误
    ORDER, //订单
    SEARCH, //搜索结果
    PARTNER, //渠道
    SEARCH_STORE,//店铺搜索的结果为空的空状态。
    STORE_PRODUCT, //店铺商品为空的空状态。
    STORE_ERROR; //加载店铺信息发生错误结果。

    /**
     * Codes are spelled out here rather than taken from ordinal, so reordering or inserting
     * entries leaves stored or XML-declared values unchanged. A new kind needs a unique code here
     * and a branch in each when below.
     */
    companion object {
        private const val PRODUCT_VALUE = 0
        private const val COLLECT_VALUE = 1
        private const val MESSAGE_VALUE = 2
        private const val ADDRESS_VALUE = 3
        private const val SHOPPING_VALUE = 4
        private const val NET_VALUE = 5
        private const val ORDER_VALUE = 6
        private const val SEARCH_VALUE = 7
        private const val PARTNER_VALUE = 8
        private const val SEARCH_STORE_VALUE = 9 //店铺搜索的结果为空的空状态。
        private const val STORE_PRODUCT_VALUE = 10 //店铺商品为空的空状态。
        private const val STORE_ERROR_VALUE = 11 //加载店铺信息发生错误结果。
    }

    override fun serialize(): Int {
        return when (this) {
            PRODUCT -> PRODUCT_VALUE
            COLLECT -> COLLECT_VALUE
            MESSAGE -> MESSAGE_VALUE
            ADDRESS -> ADDRESS_VALUE
            SHOPPING -> SHOPPING_VALUE
            NET -> NET_VALUE
            ORDER -> ORDER_VALUE
            SEARCH -> SEARCH_VALUE
            PARTNER -> PARTNER_VALUE
            SEARCH_STORE -> SEARCH_STORE_VALUE
            STORE_PRODUCT -> STORE_PRODUCT_VALUE
            STORE_ERROR -> STORE_ERROR_VALUE
        }
    }

    /**
     * There is no explicit NET_VALUE branch: label 5 reaches else and yields NET. So do null and
     * any unmapped code such as 12 or -1, so this never throws.
     */
    override fun deserialize(label: Int?): EmptyType {
        return when (label) {
            PRODUCT_VALUE -> PRODUCT
            COLLECT_VALUE -> COLLECT
            MESSAGE_VALUE -> MESSAGE
            ADDRESS_VALUE -> ADDRESS
            SHOPPING_VALUE -> SHOPPING
            ORDER_VALUE -> ORDER
            SEARCH_VALUE -> SEARCH
            PARTNER_VALUE -> PARTNER
            SEARCH_STORE_VALUE -> SEARCH_STORE
            STORE_PRODUCT_VALUE -> STORE_PRODUCT
            STORE_ERROR_VALUE -> STORE_ERROR
            else -> NET
        }
    }

    override fun getDefault(): EmptyType {
        return NET
    }

    /**
     * Returns a string resource id for the description. Because this when is exhaustive, adding a
     * constant fails to compile until it gets a branch here.
     */
    fun displayDesc(): Int {
        return when(this) {
            PRODUCT -> R.string.empty_desc_prodcut
            COLLECT -> R.string.empty_desc_collect
            MESSAGE -> R.string.empty_desc_message
            ADDRESS -> R.string.empty_desc_address
            SHOPPING -> R.string.empty_desc_shopping
            NET -> R.string.empty_desc_net
            ORDER -> R.string.empty_desc_order
            SEARCH -> R.string.empty_desc_search
            PARTNER -> R.string.empty_desc_partner
            SEARCH_STORE -> R.string.empty_search_store_desc
            STORE_PRODUCT -> R.string.empty_store_product_desc
            STORE_ERROR -> R.string.empty_store_error_desc
        }
    }
    /**
     * Drawable counterpart of displayDesc; EmptyView uses both together to fill its icon and text.
     */
    @DrawableRes
    fun displayImg(): Int {
        return when(this) {
            PRODUCT -> R.drawable.empty_supplier
            COLLECT -> R.drawable.empty_collect
            MESSAGE -> R.drawable.empty_message
            ADDRESS -> R.drawable.empty_address
            SHOPPING -> R.drawable.shopping_empty
            NET -> R.drawable.empty_net
            ORDER -> R.drawable.empty_order
            SEARCH -> R.drawable.search_empty
            PARTNER -> R.drawable.empty_partner
            SEARCH_STORE -> R.drawable.empty_search_store
            STORE_PRODUCT -> R.drawable.empty_store_product
            STORE_ERROR -> R.drawable.empty_store_error
        }
    }
}
