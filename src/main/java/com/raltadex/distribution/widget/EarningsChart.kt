/*
 * A line chart preset for fixed display: scaling, dragging and double-tap zoom are switched off,
 * then both y-axes and the x-axis are styled before any data is set. Only the left y-axis stays
 * enabled, and the x-axis labels sit below the plot.
 */
package com.raltadex.distribution.widget

import android.content.Context
import android.util.AttributeSet

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.formatter.ValueFormatter

class EarningsChart :LineChart{
    constructor(context: Context):this(context,null)
    constructor(context: Context,attributeSet: AttributeSet?):this(context,attributeSet,0)
    constructor(context: Context,attributeSet: AttributeSet?,defStyle:Int):super(context,attributeSet,defStyle){
        //是否可以缩放
        isScaleXEnabled=false
        isScaleYEnabled=false
        //是否可以拖动
        isDragEnabled=false
        isDoubleTapToZoomEnabled=false
        initYAxis()
        initXAxis()
        initLegend()
    }

    private fun initLegend() {

    }

    private fun initXAxis(){
        xAxis.setDrawAxisLine(false)
        xAxis.setDrawGridLines(false)
        // Places the x labels under the plot area instead of the library's default top position.
        xAxis.position=XAxis.XAxisPosition.BOTTOM
        xAxis.valueFormatter=object :ValueFormatter(){
            override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                return super.getAxisLabel(value, axis)
            }
        }
    }


    private fun initYAxis(){
        // Grid lines and axis lines are hidden on both sides, so only the labels remain.
        val leftAxis=getAxis(YAxis.AxisDependency.LEFT)
        leftAxis.setDrawGridLines(false)
        leftAxis.setDrawAxisLine(false)
        val rightAxis=getAxis(YAxis.AxisDependency.RIGHT)
        rightAxis.setDrawGridLines(false)
        rightAxis.setDrawAxisLine(false)
        // With the right axis disabled its labels are not drawn, leaving the left axis to carry
        // the only y values.
        rightAxis.isEnabled=false
    }

}
