/*
 * After the list's first layout, records its horizontal midpoint and installs scroll and touch
 * handlers that snap the list after a user drag. Touch events raise a shared userTouched flag.
 * When scrolling goes idle with that flag raised, the handler measures three items around the
 * visible middle and lets the activity pick one and scroll it to the center. The Ref holders let
 * the activity share centerX, the flag, the candidate list and scrollTarget. Each scroll step also
 * redraws the visible children.
 */
package com.lanlatec.ttmj.activity

import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.app.util.Logger
import kotlin.jvm.internal.Ref

/**
 * 表盘
 */
class CenterScrollLayoutListener internal constructor(
        private val recyclerView: RecyclerView,
        private val centerX: Ref.IntRef,
        private val userTouched: Ref.BooleanRef,
        private val distances: Ref.ObjectRef<ArrayList<SlotDistance>>,
        private val scrollTarget: Ref.IntRef,
        private val activity: FaceVideoRecordActivity
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Removing itself first keeps this setup to one run; otherwise each later layout pass
        // would add another scroll and touch listener.
        recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)

        // Width is only known after layout. For example, a 1080 px wide list gives centerX 540.
        centerX.element = recyclerView.width / 2
        recyclerView.addOnScrollListener(object:RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState:Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // 0 is RecyclerView.SCROLL_STATE_IDLE, so snapping waits until movement, including
                // a fling, has stopped.
                if (newState == 0) {
                    // The layout manager must be a LinearLayoutManager, or this cast throws.
                    val linearLayoutManager:LinearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val firstPos = linearLayoutManager.findFirstVisibleItemPosition()
                    val lastPos = linearLayoutManager.findLastVisibleItemPosition()
                    Logger.info(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + firstPos + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + lastPos)
                    // 校正位置
                    if (userTouched.element) {
                        // The flag is cleared before snapping, and only a touch sets it again. The
                        // snap's own scroll therefore ends idle without snapping a second time.
                        userTouched.element = false

                        // Example: first 3 and last 8 give 3 + 5 / 2 = 5.
                        var midIndex = firstPos + (lastPos - firstPos) / 2
                        // The shared list is emptied so that only this snap's candidates are
                        // compared.
                        distances.element.clear()
                        // When the middle is position 0, no neighbours are measured and position 0
                        // is centered directly, so position -1 is never looked up.
                        if (midIndex != 0) {

                            // For midIndex 5, positions 4, 5 and 6 are measured. A view with left
                            // 400 and width 200 has center 500, which gives distance |540 - 500| =
                            // 40.
                            for (i in midIndex - 1..midIndex + 1) {
                                // Each of the three positions must have an attached view, or the
                                // !! throws.
                                val vh = recyclerView.layoutManager!!.findViewByPosition(i)!!
                                val componentCenterX = vh.left + vh.width / 2
                                val slotDistance = SlotDistance(i, Math.abs(centerX.element - componentCenterX))
                                distances.element.add(slotDistance)
                            }

                            // The activity's helper chooses one entry from the candidates.
                            val minSlotDistance = FaceVideoRecordActivity.findMinDurationOf(distances.element)

                            // The chosen entry's position replaces the computed middle as the item
                            // to center.
                            midIndex = minSlotDistance.getPositionIndex()
                        }
                        // The activity receives the target position, the midpoint and
                        // scrollTarget, and carries out the centering.
                        FaceVideoRecordActivity.scrollToCenterFor(scrollTarget, activity, centerX, midIndex)
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx:Int, dy:Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Every attached child is invalidated on each scroll step, so it redraws at its
                // new place.
                val count = recyclerView.childCount
                for (i in 0..count-1) {
                    val view = recyclerView.getChildAt(i)
                    view.invalidate()
                }
            }
        })
        // This touch listener only marks that the user interacted.
        recyclerView.setOnTouchListener { v, event ->
            markUserTouched(userTouched, v, event)
        }
    }

    companion object {
        /**
         * 标记用户已经触摸
         */
        private fun markUserTouched(userTouched:Ref.BooleanRef, v : View, event: MotionEvent) : Boolean {
            // Set on every touch event, not only on the first down. The idle handler is what
            // clears it.
            userTouched.element = true
            // Returning false leaves the event unconsumed, so the RecyclerView still handles
            // dragging.
            return false
        }
    }
}
