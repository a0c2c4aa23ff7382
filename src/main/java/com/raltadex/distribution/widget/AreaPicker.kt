package com.raltadex.distribution.widget

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.page.set.AreaModel

/**
 * 地址选择取轮子
 */
class AreaPicker @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null,
                                           defStyleAttr: Int = 0
) : CustomWheelView<AreaModel>(context, attrs, defStyleAttr) {
    init {
        dataFormat = AreaFormat()
        setTextSize((15f * App.app.resources.displayMetrics.scaledDensity + 0.5f).toInt())
        setSelectedItemTextSize((15f * App.app.resources.displayMetrics.scaledDensity + 0.5f).toInt())
        setCurtainColor(ContextCompat.getColor(App.app, R.color.white))
        setCurtainBorderColor(ContextCompat.getColor(App.app, R.color.white))

    }
}
