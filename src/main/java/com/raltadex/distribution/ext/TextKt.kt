package com.raltadex.distribution.ext

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import java.math.BigDecimal

/**
 * Scales the characters in [start, end) by proportion; an empty range leaves the text as it is.
 */
fun String.relativeSize(proportion: Float, start: Int, end: Int): SpannableString =
    span(RelativeSizeSpan(proportion), start, end)

/**
 * Colours the characters in [start, end) with the colour int.
 */
fun String.transformColor(color: Int, start: Int, end: Int): SpannableString =
    span(ForegroundColorSpan(color), start, end)

private fun String.span(what: Any, start: Int, end: Int) = SpannableString(this).apply {
    val s = start.coerceIn(0, length)
    val e = end.coerceIn(s, length)
    if (e > s) setSpan(what, s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}

/**
 * Fen to yuan without trailing zeros: 10000 gives "100", 12340 gives "123.4", 12345 gives "123.45".
 */
fun Long.bigDivide100(): String = BigDecimal.valueOf(this).movePointLeft(2).plainText()

/**
 * Yuan as text without trailing zeros: 12.0 gives "12", 12.5 gives "12.5".
 */
fun Double.getOptimizedScale(): String = BigDecimal(toString()).plainText()

private fun BigDecimal.plainText(): String =
    if (signum() == 0) "0" else stripTrailingZeros().toPlainString()

/**
 * Masks the middle four digits of a phone number: 13812345678 gives 138****5678.
 */
fun String.encryptPhone(): String = if (length < 7) this else replaceRange(3, 7, "****")

/**
 * Wraps an HTML fragment (null counts as empty) in a page that fits the screen width, with
 * images scaled down to it.
 */
fun getFormatHtml(html: String?): String =
    "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=no\">" +
        "<style>body{margin:0;word-wrap:break-word}img{max-width:100%;height:auto}</style></head>" +
        "<body>${html ?: ""}</body></html>"
