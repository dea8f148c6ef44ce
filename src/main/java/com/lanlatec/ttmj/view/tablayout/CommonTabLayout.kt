/*
 * setTabData rebuilds the row from the entities, one vertical LinearLayout per tab holding an
 * ImageView and a TextView, and keeps the entities in tabs so updateTabs can restyle child i from
 * tabs[i]. Setting currentTab, from code or from a click, reruns updateTabs: the current tab gets
 * its selected icon and a bold title, the others their unselected icon and a normal title.
 */
package com.lanlatec.ttmj.view.tablayout

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import tab.HomeTabHost
import tab.TabEntity

/** A row of equal-width tabs (icon over title) built from [TabEntity]s; one tab is current. */
class CommonTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val tabs = ArrayList<TabEntity>()
    private var listener: HomeTabHost? = null

    /**
     * Not range-checked; a value matching no tab leaves every tab styled as unselected.
     */
    var currentTab: Int = 0
        set(value) {
            field = value
            updateTabs()
        }

    init {
        orientation = HORIZONTAL
    }

    fun setOnTabSelectListener(listener: HomeTabHost?) {
        this.listener = listener
    }

    fun setTabData(data: ArrayList<out TabEntity>) {
        tabs.clear()
        tabs.addAll(data)
        removeAllViews()
        tabs.forEachIndexed { index, entity ->
            val tab = LinearLayout(context).apply {
                orientation = VERTICAL
                gravity = Gravity.CENTER
                addView(ImageView(context))
                addView(TextView(context).apply { text = entity.getTabTitle(); gravity = Gravity.CENTER })
                // A tap on the current tab only reports a reselect; otherwise the old index is
                // reported unselected, currentTab changes and restyles, and then the new index is
                // reported selected.
                setOnClickListener {
                    if (currentTab == index) {
                        listener?.onTabReselect(index)
                    } else {
                        listener?.onTabUnselect(currentTab)
                        currentTab = index
                        listener?.onTabSelect(index)
                    }
                }
            }
            // Zero width with weight 1 splits the row equally among the tabs.
            addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        updateTabs()
    }

    private fun updateTabs() {
        for (i in 0 until childCount) {
            // Children and tabs are rebuilt together in setTabData, so index i matches in both.
            val tab = getChildAt(i) as LinearLayout
            val entity = tabs[i]
            val selected = i == currentTab
            val icon = if (selected) entity.getTabSelectedIcon() else entity.getTabUnselectedIcon()
            (tab.getChildAt(0) as ImageView).apply {
                // An icon id of 0 hides the image, leaving only the title.
                if (icon != 0) setImageResource(icon) else setImageDrawable(null)
                visibility = if (icon != 0) VISIBLE else GONE
            }
            (tab.getChildAt(1) as TextView).typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
    }
}
