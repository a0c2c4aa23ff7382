/*
 * Provides the lazily created Product client and two builders for the JSON bodies the list
 * endpoints post. getProductParams adds each optional id only when it is non-null and always
 * writes the filter, sort and paging fields. When isCare is set, it also adds the user's hobby
 * categories. getGroupBuyListParams follows the same pattern for group-buy lists. Both read login
 * state at build time, so a body kept across a login change carries the old ifTourist.
 */
@file:JvmName("ProductKt")

package com.raltadex.distribution.api

import com.raltadex.distribution.App
import com.raltadex.distribution.config.AuthStore
import com.raltadex.distribution.config.Setting
import com.raltadex.distribution.config.retrofit
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * The first access calls retrofit.create. Kotlin's default lazy mode is synchronized, so
 * concurrent first reads still share one instance.
 */
val productApi: Product by lazy {
    retrofit.create(Product::class.java)
}

/**
 *
 * sort:1最近上架,2价格低到高;3 ：价格高到低;4累计交易量：高到低;5累计交易量：低到高;6评分高到低;7评分低到高;
 * labelName = ""没有筛选；标签传0；  特色标签需要传汉字名称
 */
fun getProductParams(
    categoryAId: Long? = null,
    categoryBId: Long? = null,
    label: String = "",
    buyableUserId: Long? = null,
    sort: Long = 0,
    goodsName: String = "",
    sellPoint: String = "",
    industBeltId: Long? = null,
    pageIndex: Int = 1,
    pageSize: Int = Setting.PAGE_SIZE,
    isCare: Boolean = false,
    allBuyable: String? = null,//可购筛选
    storeId: Long? = null,
    shelfLabel: Int? = null,
    supplierId: Long? = null
): JsonObject {
    val json = JsonObject()
    categoryAId?.let { json.addProperty("categoryAId", it) }
    categoryBId?.let { json.addProperty("categoryBId", it) }
    allBuyable?.let { json.addProperty("allBuyable", it) }
    supplierId?.let { json.addProperty("supplierId", it) }
    // The storeId argument is sent under the key shopId.
    storeId?.let { json.addProperty("shopId", it) }
    shelfLabel?.let { json.addProperty("shelfLabel", it) }

    json.addProperty("labelName", label)
    // Unlike the ids above, buyableUserId and industBeltId are always added. A null value is
    // stored as JSON null rather than skipped.
    json.addProperty("buyableUserId", buyableUserId)
    json.addProperty("sort", sort)
    json.addProperty("sellPoint", sellPoint)
    json.addProperty("goodsName", goodsName)
    json.addProperty("industBeltId", industBeltId)
    // The status is fixed at 1, and callers cannot override it.
    json.addProperty("status", 1)
    // This is computed when the body is built: 2 when logged in, else 1.
    json.addProperty("ifTourist", if (AuthStore.isLogin()) 2 else 1)
    json.addProperty("pageIndex", pageIndex)
    json.addProperty("pageSize", pageSize)
    // categoryAIdList is added only if isCare is true, user info exists and its hobby list is
    // non-empty. Otherwise the key is absent. For example, hobbies with interestIds 3 and 7 give
    // [{"categoryAId":3},{"categoryAId":7}].
    if (isCare) {
        App.app.userInfo?.hobbyList?.also { hobbyList ->
            if (hobbyList.isNotEmpty()) {
                val jsonArray = JsonArray()
                hobbyList.forEach {
                    val itemJson = JsonObject()
                    itemJson.addProperty("categoryAId", it.interestId)
                    jsonArray.add(itemJson)
                }
                json.add("categoryAIdList", jsonArray)
            }
        }
    }

    return json
}

/**
 *  团购列表查询参数
 *  status	number	状态:1启用，0禁用
 *  startStatus	number	活动:1活动中 2活动没开始3活动已结束 0团购结束
 *  sortRule 默认降序；1：降序；0：升序
 */
fun getGroupBuyListParams(
    categoryAId: Long? = null,
    categoryBId: Long? = null,
    status: Int = 1,
    isStart: Boolean,
    goodsName: String = "",
    pageIndex: Int = 1,
    pageSize: Int = Setting.PAGE_SIZE,
    sortRule: Int = 1

): JsonObject {
    val json = JsonObject()
    // The category ids are omitted when null. Every other field is always written.
    categoryAId?.let { json.addProperty("categoryAId", it) }
    categoryBId?.let { json.addProperty("categoryBId", it) }
    json.addProperty("status", status)
    // Only 1 or 0 can be produced through isStart. The other documented startStatus values cannot
    // come from this builder.
    json.addProperty("startStatus", if (isStart) 1 else 0)
    json.addProperty("goodsName", goodsName)
    json.addProperty("pageIndex", pageIndex)
    json.addProperty("pageSize", pageSize)
    json.addProperty("sortRule", sortRule)
    return json
}
