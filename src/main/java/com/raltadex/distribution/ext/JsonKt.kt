package com.raltadex.distribution.ext

import com.google.gson.JsonElement
import com.google.gson.JsonParseException

/**
 * JSON of the value, or null for a null value.
 */
fun Any?.toJsonNullable(): String? = this?.let { gson.toJson(it) }

/**
 * True when the text parses as a JSON object.
 */
fun isJSON(text: String?): Boolean = try {
    text != null && gson.fromJson(text, JsonElement::class.java)?.isJsonObject == true
} catch (e: JsonParseException) {
    false
}
