package com.raltadex.distribution.widget

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Shows the time left as HH:mm:ss, once a second; each tick passes the milliseconds left to
 * timeStep.step, and timeStep.over is called when it reaches zero.
 */
class CountdownView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    interface TimeStep {
        fun step(time: Long?)
        fun over()
    }

    private var timeStep: TimeStep? = null
    private var endTime = 0L
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            val left = (endTime - SystemClock.elapsedRealtime()).coerceAtLeast(0)
            val seconds = (left + 999) / 1000
            text = "%02d:%02d:%02d".format(seconds / 3600, seconds / 60 % 60, seconds % 60)
            timeStep?.step(left)
            if (left > 0) {
                postDelayed(this, (left % 1000).takeIf { it > 0 } ?: 1000)
            } else {
                running = false
                timeStep?.over()
            }
        }
    }

    fun setTimeStep(timeStep: TimeStep) {
        this.timeStep = timeStep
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
