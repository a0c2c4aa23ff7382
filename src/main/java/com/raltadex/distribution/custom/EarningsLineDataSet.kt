/*
 * Builds an earnings line data set whose constructor applies the app's fill drawable, line colour,
 * shown values and hollow orange circles, so callers pass only entries and a label.
 */
package com.raltadex.distribution.custom

import androidx.core.content.ContextCompat
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet

class EarningsLineDataSet(yVals: MutableList<Entry>?, label: String?) : LineDataSet(yVals, label) {

    init {
        // Resources come from the application context, which must exist before construction.
        fillDrawable = ContextCompat.getDrawable(App.app,R.drawable.chart_fill)
        setDrawFilled(true)

        //设置折线颜色
        color = ContextCompat.getColor(App.app,R.color.chart_line)
        
        //设置数值是否显示在折线上
        setDrawValues(true)
        //是否绘制圆点
        setDrawCircles(true)
        //圆点绘制成一个洞
        setDrawCircleHole(true)
        //圆点大小
        circleRadius = 5f
        //洞的尺寸
        circleHoleRadius = 3f
        //圆点颜色
        setCircleColor(ContextCompat.getColor(App.app,R.color.primary_orange))
        //线的尺寸
        lineWidth = 1f
    }
    
}
