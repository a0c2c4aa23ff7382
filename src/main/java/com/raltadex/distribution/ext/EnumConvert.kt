package com.raltadex.distribution.ext

/**
 * Enums sent to the server as a String.
 */
interface EnumConvert<E> : AppEnumConvert<E, String>

/**
 * Enums sent to the server as an Int.
 */
interface EnumIntConvert<E> : AppEnumConvert<E, Int>

/**
 * Enums sent to the server as a Long.
 */
interface EnumLongConvert<E> : AppEnumConvert<E, Long>

/**
 * The fallback value, read as `converter.default` by the Gson enum adapters.
 */
val <E> AppEnumConvert<E, *>.default: E get() = getDefault()
