/*
 * Cuts a clear circle into what has been drawn: after the normal draw, a paint in CLEAR mode wipes
 * a circle at the view's center with a radius of half the width.
 */
package com.lanlatec.ttmj.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View

/**
 * @description 用来在蒙版中打洞的view
 */

class TransparentView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var paint: Paint? = null
    private var xfermode: PorterDuffXfermode? = null

    init {
        initPaint()
    }

    private fun initPaint() {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        paint = Paint()
        paint!!.color = resources.getColor(android.R.color.transparent)
        paint!!.xfermode = xfermode
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // For a 200×100 view the circle is centered at (100, 50) with radius 100, so it runs past
        // the top and bottom edges.
        canvas.drawCircle(
            width.toFloat() / 2.0f, height.toFloat() / 2.0f,
            width.toFloat() / 2.0f, paint!!
        )
    }
}
