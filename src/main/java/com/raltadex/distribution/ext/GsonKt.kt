/*
 * Builds one shared, lenient Gson instance on first use, with the GsonIgnore exclusion rule and an
 * enum adapter for each listed enum type. Each adapter is constructed from one of that enum's
 * constants, which acts as the converter and as the default for absent values. The toJson helpers
 * on iterables, sequences and any object all serialize through this instance.
 */
@file:JvmName("GsonKt")

package com.raltadex.distribution.ext

import com.raltadex.distribution.api.OrderState
import com.raltadex.distribution.page.groupbuydetail.ProductState
import com.raltadex.distribution.page.groupbuylist.GroupBuyStatus
import com.raltadex.distribution.page.set.AddressType
import com.raltadex.distribution.page.tabhome.FeatureType
import com.raltadex.distribution.page.user.InviteType
import com.google.gson.Gson
import com.google.gson.GsonBuilder

val gson: Gson by lazy {
    GsonBuilder()
        .setExclusionStrategies(GsonExcludeStrategy())
        .setLenient()
        .registerTypeAdapter(
            FeatureType::class.java,
            GsonEnumLongAdapter<FeatureType>(FeatureType.TODAY_HOT)
        )
        .registerTypeAdapter(
            GroupBuyStatus::class.java,
            GsonEnumIntAdapter<GroupBuyStatus>(GroupBuyStatus.PREPARE)
        )
        .registerTypeAdapter(
            InviteType::class.java,
            GsonEnumIntAdapter<InviteType>(InviteType.NORMAL)
        )
        .registerTypeAdapter(
            ProductState::class.java,
            GsonEnumIntAdapter<ProductState>(ProductState.SALE)
        )
        .registerTypeAdapter(
            OrderState::class.java,
            GsonEnumIntAdapter<OrderState>(OrderState.CANCEL)
        )
        .registerTypeAdapter(
            AddressType::class.java,
            GsonEnumIntAdapter<AddressType>(AddressType.PROVINCE)
        )
        .create()
}

/**
 * Elements are turned into strings by op first, so the result is always an array of strings:
 * listOf(1, 2) gives ["1","2"], not [1,2].
 */
fun <T> Iterable<T>.toJson(op: (T) -> String = { it.toString() }): String {
    return gson.toJson(fold<T, MutableList<String>>(mutableListOf()) { t: MutableList<String>, item: T ->
        t.add(op(item))
        t
    })
}

/**
 * Gives the same string-array output as the Iterable form, by mapping and then collecting to a
 * list.
 */
fun <T> Sequence<T>.toJson(op: (T) -> String = { it.toString() }): String {
    return gson.toJson(map(op).toList())
}

/**
 * JSON of one object through the shared gson; lists use the Iterable form above.
 */
fun Any.toJson(): String = gson.toJson(this)
