package com.raltadex.distribution.ext

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Shows the time left, formatted by pattern ("dd" days, "HH" hours, "mm" minutes, "ss" seconds;
 * without "dd" the hours are not cut at 24), once a second. Each shown text goes to
 * timeStep.step, the last one being the zero time; then timeStep.over is called.
 */
class CountdownViewText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    interface TimeStep {
        fun step(leftTimeStr: String?)
        fun over()
    }

    var pattern = "HH:mm:ss"
    var timeStep: TimeStep? = null
    private var endTime = 0L
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            val left = (endTime - SystemClock.elapsedRealtime()).coerceAtLeast(0)
            val str = format(left)
            text = str
            timeStep?.step(str)
            if (left > 0) {
                postDelayed(this, (left % 1000).takeIf { it > 0 } ?: 1000)
            } else {
                running = false
                timeStep?.over()
            }
        }
    }

    /**
     * Counts down from time milliseconds, replacing any countdown already running.
     */
    fun start(time: Long) {
        removeCallbacks(tick)
        endTime = SystemClock.elapsedRealtime() + time
        running = true
        tick.run()
    }

    private fun format(left: Long): String {
        val seconds = (left + 999) / 1000
        val days = seconds / 86400
        val hours = if (pattern.contains("dd")) seconds / 3600 % 24 else seconds / 3600
        return pattern.replace("dd", "%02d".format(days))
            .replace("HH", "%02d".format(hours))
            .replace("mm", "%02d".format(seconds / 60 % 60))
            .replace("ss", "%02d".format(seconds % 60))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (running) {
            removeCallbacks(tick)
            post(tick)
        }
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(tick)
        super.onDetachedFromWindow()
    }
}
