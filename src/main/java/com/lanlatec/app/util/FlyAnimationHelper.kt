/*
 * Animates a copy view along a parabola from a source view to a target view inside a FrameLayout,
 * and scales it to the target's size. startFlyAnimation places the fly view over the source and
 * derives a horizontal speed and a gravity from the distance and the flight time. It then runs one
 * point animator and two scale animators together in an AnimatorSet. The point animator's
 * evaluator computes each position from elapsed time alone, and its update listener turns that
 * position into translations. When the set ends, the fly view is removed from the container and
 * the caller's callback runs.
 */
package com.lanlatec.app.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.graphics.PointF
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.lanlatec.ttmj.StringDecoder

object FlyAnimationHelper {

    /**
     * Computes the offset from the start after T = t·duration seconds: x moves at the constant
     * speed v0, and y is g·T²/2 minus |v0|·T, because both branches subtract the absolute speed.
     * startValue and endValue are ignored. With v0 = 200, duration = 1 and g = 1000, t = 0.1 gives
     * x = 20 and y = 5 − 20 = −15, above the start; t = 1 gives x = 200 and y = 500 − 200 = 300.
     */
    private fun evaluatePoint(
        v0: Float,
        duration: Float,
        g: Float,
        t: Float,
        startValue: Any?,
        endValue: Any?
    ): Any {
        val point = PointF()
        point.x = v0 * t * duration
        if (v0 > 0) {
            //当v0>0时，小球先上升，后下降
            point.y = g * (t * duration) * (t * duration) / 2 - v0 * t * duration
        } else {
            //否则小球一直下降
            point.y = g * (t * duration) * (t * duration) / 2 + v0 * t * duration
        }
        return point
    }

    private fun updatePosition(
        flyView: ImageView,
        target: View,
        animation: ValueAnimator
    ) {
        val point: PointF = animation.animatedValue as PointF
        flyView.translationX = point.x
        // Shifts the vertical translation up by half the target's height, using integer division
        // on the height.
        flyView.translationY = point.y - target.height / 2
    }

    private fun updateScaleX(flyView: ImageView, animation: ValueAnimator) {
        // The property name looked up here must match the name given to the scale holder in
        // startFlyAnimation, otherwise the value is missing and the cast to Float fails.
        val fraction =
            animation.getAnimatedValue(StringDecoder.decode(byteArrayOf(), byteArrayOf())) as Float
        flyView.scaleX = fraction
    }

    private fun updateScaleY(flyView: ImageView, animation: ValueAnimator) {
        val fraction =
            animation.getAnimatedValue(StringDecoder.decode(byteArrayOf(), byteArrayOf())) as Float
        flyView.scaleY = fraction
    }

    /**
     *
     * @param source 源view
     * @param target 动画终点
     * @param container
     * @param time 下落时间
     * @param endAnimation 动画结束时调用
     * 实现飞入效果
     */
    fun startFlyAnimation(
        source: ImageView,
        flyView: ImageView,
        target: View,
        container: FrameLayout,
        time: Float,
        endAnimation: () -> Unit
    ) {
        val targetWidth = source.width
        val targetHeight = source.height
        val params = FrameLayout.LayoutParams(targetWidth, targetHeight)
        flyView.layoutParams = params
        val containerLocation = IntArray(2)
        container.getLocationInWindow(containerLocation)
        val sourceLocation = IntArray(2)
        source.getLocationInWindow(sourceLocation)
        val targetLocation = IntArray(2)
        target.getLocationInWindow(targetLocation)
        // Margins are the source's window coordinates minus the container's window coordinates and
        // padding, so the fly view starts exactly over the source at the source's size.
        params.leftMargin = sourceLocation[0] - containerLocation[0] - container.paddingLeft
        params.topMargin = sourceLocation[1] - containerLocation[1] - container.paddingTop
        container.addView(flyView, params)
        // End scales make the fly view match the target's size: a 100px source and a 50px target
        // give 0.5.
        val scaleX =
            target.width / source.width.toFloat()//动画结束时和目的地大小相同
        val scaleY =
            target.height / source.height.toFloat()//动画结束时和目的地大小相同
        //忽略横向及竖直方向的阻力，水平方向的v代表小球起落点和动画终点的横坐标之差除以时间t
        val v =
            (targetLocation[0] - sourceLocation[0] + target.width / 2 - source.width / 2) / time
        //下面的代码计算小球动画起点和终点的纵坐标之差
        var dis = (targetLocation[1] - sourceLocation[1]).toFloat()
        // v is the horizontal speed between the two views' centres in pixels per second, and dis
        // is the vertical gap plus |v|·time whatever the sign of v. Then v0 = dis/time and g =
        // 2·v0/time, so at the end y = g·time²/2 − |v|·time = dis − |v|·time, which is exactly the
        // vertical gap. Example: time 1 with gaps of 200 right and 300 down gives v 200, dis 500
        // and g 1000.
        if (v > 0) {
            dis += v * time
        } else {
            dis -= v * time
        }
        val v0 = dis / time
        val g = v0 / time * 2
        val valueAnimator = ValueAnimator()
        // A single placeholder value is enough, because the evaluator ignores start and end values
        // and derives every point from the fraction.
        valueAnimator.setObjectValues(PointF(0f, 0f))
        //设置一个新的，设置为估价器的自定义类，这个类将在动画过程中分数流逝时计算目标属性的值动画
        valueAnimator.setEvaluator { t, startValue, endValue ->
            evaluatePoint(v, time, g, t, startValue, endValue)
        }
        valueAnimator.addUpdateListener {
            updatePosition(flyView, target, it)
        }
        val objectAnimatorScaleX = ValueAnimator()
        objectAnimatorScaleX.setValues(
            PropertyValuesHolder.ofFloat(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 1f, scaleX)
        )
        objectAnimatorScaleX.addUpdateListener {
            updateScaleX(flyView, it)
        }
        val objectAnimatorScaleY = ValueAnimator()
        objectAnimatorScaleY.setValues(
            PropertyValuesHolder.ofFloat(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 1f, scaleY)
        )
        objectAnimatorScaleY.addUpdateListener {
            updateScaleY(flyView, it)
        }
        val animatorSet = AnimatorSet()
        // The set's duration applies to all three animators; time is in seconds, so 0.8 becomes
        // 800 ms.
        animatorSet.duration = (time * 1000).toLong()
        animatorSet.play(valueAnimator).with(objectAnimatorScaleX).with(objectAnimatorScaleY)
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // The fly view is removed before the caller is notified, so the callback sees the
            // container without it.
            override fun onAnimationEnd(animation: Animator) {
                container.removeView(flyView)
                endAnimation()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animatorSet.start()
    }
}
