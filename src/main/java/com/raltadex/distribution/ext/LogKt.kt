@file:JvmName("LogKt")

package com.raltadex.distribution.ext

// Logging is disabled; calls are no-ops.
inline fun <reified T> T.logD(
    tag: String = T::class.java.simpleName,
    message: () -> String
) {

}
