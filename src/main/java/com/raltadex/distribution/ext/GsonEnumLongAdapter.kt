/*
 * Gson adapter that maps an enum-like type E to and from a JSON long. Values serialize themselves,
 * and the EnumLongConvert passed in converts longs back and supplies the default.
 */
package com.raltadex.distribution.ext

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class GsonEnumLongAdapter<E>(private val gsonEnum: EnumLongConvert<E>) :
    JsonSerializer<E>, JsonDeserializer<E> {
    override fun serialize(
        src: E?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        // Null values, or values not implementing EnumLongConvert, are written as -1.
        return if (src != null && src is EnumLongConvert<*>) {
            JsonPrimitive(src.serialize())
        } else JsonPrimitive(-1)
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): E {
        // The element is read as a long, and only an absent element yields the default.
        if (json != null) return gsonEnum.deserialize(json.asLong)
        return gsonEnum.default
    }

}
