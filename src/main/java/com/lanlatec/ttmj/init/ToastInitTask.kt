/*
 * A startup task that passes the context, a ToastStyle and Gravity.CENTER to m_2, in that order.
 * ToastStyle overrides three hooks of a_2 to supply a text view with a typeface loaded from
 * assets, a 15sp size in pixels, and the drawable_toast_bg background.
 */
package com.lanlatec.ttmj.init

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.hjq.toast.m_2
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask

class ToastInitTask : StartupTask() {
    override fun execute() {
        m_2.k(context)
        m_2.w(ToastStyle())
        m_2.r(Gravity.CENTER)
    }

    override fun isEnabled(): Boolean {
        return false
    }

    class ToastStyle(): com.hjq.toast.style.a_2() {
        override fun a(context: Context): TextView {
            val textView = super.a(context)
            textView.typeface = Typeface.createFromAsset(context.assets,StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            return textView
        }

        override fun h(context: Context?): Float {
            // Converts 15sp to pixels using the display metrics, giving 45f at a scaled density of
            // 3. A null context throws here.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, context!!.resources.displayMetrics)
        }

        override fun c(context: Context): Drawable {
            // Throws if the drawable resource resolves to null.
            return ContextCompat.getDrawable(context, R.drawable.drawable_toast_bg)!!
        }

    }
}
