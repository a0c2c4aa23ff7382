package com.raltadex.distribution.ext

import android.content.Context
import android.text.Editable
import android.widget.Toast
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import java.io.File

object CommonUtils {
    fun showToast(context: Context, msg: CharSequence?) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * A loading tip dialog; the caller shows and dismisses it.
     */
    fun dialogLoading(context: Context): QMUITipDialog = QMUITipDialog.Builder(context)
        .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
        .setTipWord("加载中")
        .create()

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    fun checkPhone(phone: String): Boolean = Regex("1[3-9]\\d{9}").matches(phone)

    /**
     * Name of the process with this pid, or null when it cannot be read.
     */
    fun getProcessName(pid: Int): String? = try {
        File("/proc/$pid/cmdline").readText().substringBefore('\u0000').trim().ifEmpty { null }
    } catch (e: Exception) {
        null
    }

    /**
     * Fen to yuan text, e.g. 12340 gives "123.4" and 10000 gives "100".
     */
    fun formatPrice(price: Long): String = price.bigDivide100()

    fun transPrice(price: Long): String = price.bigDivide100()

    /**
     * Keeps a money input to at most two decimals and turns a leading "." into "0.".
     */
    fun decimal(s: Editable) {
        val dot = s.indexOf('.')
        if (dot == 0) s.insert(0, "0")
        else if (dot > 0 && s.length - dot > 3) s.delete(dot + 3, s.length)
    }
}

fun Context.showToast(msg: CharSequence?) = CommonUtils.showToast(this, msg)

fun Context.dialogLoading(): QMUITipDialog = CommonUtils.dialogLoading(this)
