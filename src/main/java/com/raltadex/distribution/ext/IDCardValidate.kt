package com.raltadex.distribution.ext

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Resident ID number check: 17 digits plus an ISO 7064 mod 11-2 check character (digit or X),
 * with a real birth date (yyyyMMdd at index 6) that is not in the future.
 */
object IDCardValidate {
    private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val CHECK_CODES = "10X98765432"

    fun validateEffective(idCard: String): Boolean {
        val id = idCard.trim().uppercase(Locale.ROOT)
        if (!Regex("\\d{17}[\\dX]").matches(id)) return false
        val birth = try {
            SimpleDateFormat("yyyyMMdd", Locale.ROOT).apply { isLenient = false }.parse(id.substring(6, 14))
        } catch (e: ParseException) {
            return false
        }
        if (birth == null || birth.after(Date())) return false
        val sum = (0 until 17).sumOf { (id[it] - '0') * WEIGHTS[it] }
        return CHECK_CODES[sum % 11] == id[17]
    }
}
