/*
 * Re-applies the adapter's selected position after a face is removed. It keeps the current index
 * when the removed position was after it, and moves back by one otherwise.
 */
package com.lanlatec.ttmj.activity

internal class RefreshSelectionAction(
    private val activity: FaceDetailActivity,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        refreshSelection()
    }

    private fun refreshSelection() {
        // With an empty list, the selection is left untouched.
        if (activity.faceAdapter.data.isNotEmpty()) {
            // Example: with selectedFaceIndex 3, removing position 5 keeps 3, while removing
            // position 3 or 2 selects 2.
            if (position > activity.selectedFaceIndex) {
                activity.faceAdapter.setSelectedPosition(
                    activity.selectedFaceIndex
                )
            } else {
                activity.faceAdapter.setSelectedPosition(
                    activity.selectedFaceIndex - 1
                )
            }
        }

    }

}
