/*
 * Gson adapter that maps an enum-like type E to and from a JSON string. Serializing asks the value
 * itself for its string. Deserializing hands the string to the EnumConvert passed in, which also
 * supplies the fallback.
 */
package com.raltadex.distribution.ext

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class GsonEnumAdapter<E>(private val gsonEnum: EnumConvert<E>): JsonSerializer<E>,
    JsonDeserializer<E> {
    override fun serialize(
        src: E?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        // A null value, or one not implementing EnumConvert, is written as an empty string.
        return if (src != null && src is EnumConvert<*>) {
            JsonPrimitive(src.serialize())
        } else JsonPrimitive("")
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): E {
        // Only an absent element falls back to the converter's default.
        if (json != null) return gsonEnum.deserialize(json.asString)
        return gsonEnum.default
    }

}
