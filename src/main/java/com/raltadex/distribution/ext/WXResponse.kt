/*
 * Holds a single code string, with equality based on its value.
 */
package com.raltadex.distribution.ext

data class WXResponse(val code: String)
