/*
 * Runs a CountDownTimer that ticks each second and writes the remaining time as text through show.
 * start cancels any earlier timer first, so one countdown runs per view; the listener is told when
 * a countdown finishes, and detaching from the window cancels the timer without telling it.
 */
package com.lanlatec.ttmj.view.countdownview

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.Locale

/** Shows the time left (HH:mm:ss) of a countdown and tells its listener when it reaches zero. */
class CountdownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    fun interface OnCountdownEndListener {
        fun onEnd(cv: CountdownView?)
    }

    private var timer: CountDownTimer? = null
    private var onEndListener: OnCountdownEndListener? = null

    fun setOnCountdownEndListener(listener: OnCountdownEndListener?) {
        onEndListener = listener
    }

    /** Counts down [millis] from now. */
    fun start(millis: Long) {
        timer?.cancel()
        // A zero or negative duration ends at once: the text reads 00:00:00 and the listener is
        // called before start returns.
        if (millis <= 0) {
            show(0)
            onEndListener?.onEnd(this)
            return
        }
        show(millis)
        timer = object : CountDownTimer(millis, 1000L) {
            override fun onTick(millisUntilFinished: Long) = show(millisUntilFinished)
            override fun onFinish() {
                show(0)
                onEndListener?.onEnd(this@CountdownView)
            }
        }.start()
    }

    fun stop() {
        timer?.cancel()
        timer = null
    }

    private fun show(millis: Long) {
        // Rounds up to whole seconds so 00:00:00 shows only at the end; e.g. 3723400 ms gives 3724
        // s, shown as 01:02:04.
        val seconds = (millis + 999) / 1000
        // Locale.US keeps the digits ASCII whatever the device locale.
        text = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }
}
