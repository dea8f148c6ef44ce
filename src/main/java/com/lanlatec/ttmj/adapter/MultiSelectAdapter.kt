/*
 * Keeps the selected item positions, counted without header views, in an insertion-ordered set and
 * changes it on each item click according to selectMode. For each position whose state changes, it
 * refreshes that row (shifted by headerLayoutCount) and calls the select listener. Clicks reach
 * the normal item-click listener after the selection has changed.
 */
package com.lanlatec.ttmj.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A BaseQuickAdapter whose items can be picked: [SelectMode.CLICK] keeps no selection,
 * [SelectMode.SINGLE_SELECT] keeps one picked item, [SelectMode.MULTI_SELECT] toggles items.
 * Subclasses bind through [convert] with the item's position.
 */
abstract class MultiSelectAdapter<T, VH : BaseViewHolder>(layoutResId: Int) :
    BaseQuickAdapter<T, VH>(layoutResId) {

    enum class SelectMode { CLICK, SINGLE_SELECT, MULTI_SELECT }

    /**
     * Insertion order lets getSelectedPosition return the earliest picked position, or -1 when the
     * set is empty.
     */
    private val selected = linkedSetOf<Int>()
    private var onSelectChanged: ((index: Int, selected: Boolean) -> Unit)? = null

    var selectMode: SelectMode = SelectMode.CLICK
        set(value) {
            field = value
            // Going back to CLICK drops every selection and notifies each row; switching between
            // the other modes keeps the set as it is.
            if (value == SelectMode.CLICK) clearSelection()
        }

    @JvmName("changeSelectMode")
    fun setSelectMode(mode: SelectMode) {
        selectMode = mode
    }

    val selectedPositions: Collection<Int> get() = selected.toList()

    fun isPositionSelected(position: Int): Boolean = position in selected

    fun isSelected(position: Int): Boolean = isPositionSelected(position)

    fun getSelectedPosition(): Int = selected.firstOrNull() ?: -1

    /** Makes [position] the one picked item. */
    fun setSelectedPosition(position: Int) {
        // The old positions are copied first because the set is cleared before they are notified.
        // Picking the position already held only refreshes it and reports true again.
        val old = selected.toList()
        selected.clear()
        selected.add(position)
        old.filter { it != position }.forEach {
            notifyItemChanged(it + headerLayoutCount)
            onSelectChanged?.invoke(it, false)
        }
        notifyItemChanged(position + headerLayoutCount)
        onSelectChanged?.invoke(position, true)
    }

    fun clearSelection() {
        val old = selected.toList()
        selected.clear()
        old.forEach {
            notifyItemChanged(it + headerLayoutCount)
            onSelectChanged?.invoke(it, false)
        }
    }

    fun setOnSelectChangedListener(listener: (index: Int, selected: Boolean) -> Unit) {
        onSelectChanged = listener
    }

    private fun toggle(position: Int) {
        when (selectMode) {
            SelectMode.CLICK -> Unit
            // Clicking the picked item again in SINGLE_SELECT does nothing, so a pick cannot be
            // undone by a click.
            SelectMode.SINGLE_SELECT -> if (position !in selected) setSelectedPosition(position)
            SelectMode.MULTI_SELECT -> {
                // add returns false only for a position that is already selected, which is then
                // removed. So nowSelected is true for a new pick and false for an unpick.
                val nowSelected = selected.add(position) || !selected.remove(position)
                notifyItemChanged(position + headerLayoutCount)
                onSelectChanged?.invoke(position, nowSelected)
            }
        }
    }

    override fun onItemViewHolderCreated(viewHolder: VH, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        viewHolder.itemView.setOnClickListener { v ->
            val position = viewHolder.bindingAdapterPosition - headerLayoutCount
            if (position < 0) return@setOnClickListener
            toggle(position)
            if (getOnItemClickListener() != null) setOnItemClick(v, position)
        }
    }

    abstract fun convert(holder: VH, item: T, position: Int, payloads: List<Any>)

    override fun convert(holder: VH, item: T) {
        // Both convert overloads pass layoutPosition minus the headers, so subclasses get the same
        // data index that the selection set uses.
        convert(holder, item, holder.layoutPosition - headerLayoutCount, emptyList())
    }

    override fun convert(holder: VH, item: T, payloads: List<Any>) {
        convert(holder, item, holder.layoutPosition - headerLayoutCount, payloads)
    }
}
