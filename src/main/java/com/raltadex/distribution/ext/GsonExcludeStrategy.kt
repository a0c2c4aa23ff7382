/*
 * Gson exclusion rule that skips every field annotated with GsonIgnore when reading and writing,
 * and never skips a whole class.
 */
package com.raltadex.distribution.ext

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

internal class GsonExcludeStrategy: ExclusionStrategy{
    override fun shouldSkipField(f: FieldAttributes): Boolean {
        return f.getAnnotation(GsonIgnore::class.java) != null
    }

    override fun shouldSkipClass(clazz: Class<*>): Boolean {
        return false
    }

}
