/*
 * String and byte encoding helpers: byte arrays become lowercase hex, text becomes Base64, and MD5
 * hashing feeds the same hex conversion.
 */
package com.raltadex.distribution.ext

import android.util.Base64
import java.security.MessageDigest

/**
 * Maps 0–15 to a hex digit: 10 plus 'W' gives 'a', so 15 gives 'f'.
 */
fun Int.getLow4hex(): Char =
        if (this < 10) {
            this + '0'.toInt()
        } else {
            this + 'W'.toInt()
        }.toChar()

/**
 * Each byte yields two digits, high nibble first; masking with 0x0f keeps negative bytes in range,
 * so 0xAB gives "ab".
 */
fun ByteArray.getHex(): String = this
        .run {
            StringBuilder().also { builder ->
                this@run.forEach {
                    builder.append(it.toInt().shr(4).and(0x0f).getLow4hex())
                    builder.append(it.toInt().and(0x0f).getLow4hex())
                }
            }.toString()
        }


/**
 * trim removes the trailing newline that Base64.DEFAULT appends.
 */
fun CharSequence.getBase64(): String =
        Base64
                .encodeToString(
                        toString().toByteArray(), Base64.DEFAULT
                )
                .trim()


val md5Digest: MessageDigest by lazy { MessageDigest.getInstance("MD5") }

fun CharSequence.getMd5(): String {

    return md5Digest.digest(toString().toByteArray())
            .run {
                StringBuilder().also { builder ->
                    this@run.forEach {
                        builder.append(it.toInt().shr(4).and(0x0f).getLow4hex())
                        builder.append(it.toInt().and(0x0f).getLow4hex())
                    }
                }.toString()
            }
}


/**
 * Hashes the text with the fixed suffix ":raltadex" appended, then uppercases the hex.
 */
fun String.getPwdEncode(): String {
    return md5Digest.digest("$this:raltadex".toByteArray())
            .run {
                StringBuilder().also { builder ->
                    this@run.forEach {
                        builder.append(it.toInt().shr(4).and(0x0f).getLow4hex())
                        builder.append(it.toInt().and(0x0f).getLow4hex())
                    }
                }.toString()
            }.toUpperCase()
}
