/*
 * Builds one padded frame with a title per string and keeps the highlighted index in selected.
 * With a ViewPager2 attached, tapping a tab sets the pager's item and the registered page callback
 * then calls select, so the pager drives the change; without a pager select is called directly.
 * select reports to the listener, restyles the titles and scrolls the row to centre the chosen
 * tab.
 */
package com.lanlatec.ttmj.view.tablayout

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import tab.HomeTabHost

/** A scrolling row of title tabs that follows, and drives, a ViewPager2. */
class SlidingTabLayout2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    private val tabsContainer = LinearLayout(context)
    private var viewPager: ViewPager2? = null
    private var listener: HomeTabHost? = null
    /**
     * Index of the highlighted tab, changed only by select and setViewPager.
     */
    private var selected = 0

    private val pageCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            select(position)
        }
    }

    var currentTab: Int
        get() = selected
        set(value) {
            // setCurrentItem returns Unit, so the elvis branch runs only when there is no pager.
            viewPager?.setCurrentItem(value, false) ?: select(value)
        }

    init {
        isHorizontalScrollBarEnabled = false
        // Fill viewport stretches the title row to the scroll view's width when the tabs together
        // are narrower.
        isFillViewport = true
        addView(tabsContainer, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    fun setOnTabSelectListener(listener: HomeTabHost?) {
        this.listener = listener
    }

    fun setViewPager(pager: ViewPager2?, titles: Array<String>) {
        // The callback is removed from the previous pager first, so an old pager can no longer
        // move these tabs.
        viewPager?.unregisterOnPageChangeCallback(pageCallback)
        viewPager = pager
        tabsContainer.removeAllViews()
        titles.forEachIndexed { index, title ->
            val container = FrameLayout(context)
            container.addView(TextView(context).apply {
                text = title
                gravity = Gravity.CENTER
            }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER))
            val pad = (10 * resources.displayMetrics.density).toInt()
            container.setPadding(pad, 0, pad, 0)
            container.setOnClickListener {
                if (index == selected) listener?.onTabReselect(index) else currentTab = index
            }
            tabsContainer.addView(container, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        }
        pager?.registerOnPageChangeCallback(pageCallback)
        // The starting index is taken without select, so it is not reported to the listener and
        // causes no scroll.
        selected = pager?.currentItem ?: 0
        updateTabs()
    }

    /** The frame of the tab at [position] (holding its title), or null. */
    fun getTabContainer(position: Int): ViewGroup? = tabsContainer.getChildAt(position) as? ViewGroup

    private fun select(position: Int) {
        // Selecting the current index again does nothing, so the listener gets no duplicate
        // reports.
        if (position == selected) return
        listener?.onTabUnselect(selected)
        selected = position
        updateTabs()
        listener?.onTabSelect(position)
        // Centres the tab in the view: a 200 px tab at left 900 in a 1080 px view scrolls to 900 -
        // (1080 - 200) / 2 = 460.
        getTabContainer(position)?.let { smoothScrollTo(it.left - (width - it.width) / 2, 0) }
    }

    private fun updateTabs() {
        for (i in 0 until tabsContainer.childCount) {
            // A frame whose first child is not a TextView is skipped.
            val title = (tabsContainer.getChildAt(i) as ViewGroup).getChildAt(0) as? TextView ?: continue
            title.typeface = if (i == selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            title.alpha = if (i == selected) 1f else 0.6f
        }
    }
}
