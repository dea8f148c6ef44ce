package com.lanlatec.ttmj.activity

internal class RefreshSelectionAction(
    private val activity: FaceDetailActivity,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        refreshSelection()
    }

    private fun refreshSelection() {
        if (activity.selectFaceAdapter.Q().isNotEmpty()) {
            if (position > activity.selectedFaceIndex) {
                activity.selectFaceAdapter.setSelectedPosition(
                    activity.selectedFaceIndex
                )
            } else {
                activity.selectFaceAdapter.setSelectedPosition(
                    activity.selectedFaceIndex - 1
                )
            }
        }

    }

}
