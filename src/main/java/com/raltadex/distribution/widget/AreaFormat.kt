/*
 * Converts between a JSON string and an AreaModel for display. Parsing uses Gson, and formatting
 * shows only the model's dataName.
 */
package com.raltadex.distribution.widget

import android.text.TextUtils
import com.raltadex.distribution.ext.gson
import com.raltadex.distribution.page.set.AreaModel
import java.text.FieldPosition
import java.text.Format
import java.text.ParsePosition

/**
 * 地址
 */
class AreaFormat : Format() {
    override fun parseObject(source: String?, pos: ParsePosition?): Any =
        if (TextUtils.isEmpty(source))
            /**
             * Empty or null input yields a plain Any rather than an AreaModel, so callers must
             * check the type.
             */
            Any()
        else
            gson.fromJson(source, AreaModel::class.java)

    override fun format(obj: Any?, toAppendTo: StringBuffer?, pos: FieldPosition?) = if (obj is AreaModel) {
        // Returns a new buffer holding only dataName; toAppendTo and pos are left untouched.
        StringBuffer(obj.dataName)
    } else {
        StringBuffer()
    }
}
