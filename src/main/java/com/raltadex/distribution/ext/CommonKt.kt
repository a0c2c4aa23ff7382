package com.raltadex.distribution.ext

import android.os.Build
import com.raltadex.distribution.App
import java.util.Calendar

/**
 * The installed app's version code, compared with the server's update list.
 */
val versionCode: Long
    get() = App.app.packageManager.getPackageInfo(App.app.packageName, 0).let {
        @Suppress("DEPRECATION")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) it.longVersionCode else it.versionCode.toLong()
    }

/**
 * Milliseconds left until the next midnight (never 0), read afresh each time; the daily
 * countdown starts from it.
 */
val currentDaySecond: Long
    get() {
        val midnight = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return midnight.timeInMillis - System.currentTimeMillis()
    }

/**
 * The first value that is neither null nor empty, else "".
 */
fun firstNonEmpty(vararg values: String?): String = values.firstOrNull { !it.isNullOrEmpty() } ?: ""
