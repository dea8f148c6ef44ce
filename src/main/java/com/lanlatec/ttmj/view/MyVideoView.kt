package com.lanlatec.ttmj.view

import android.content.Context
import android.util.AttributeSet
import xyz.doikki.videoplayer.player.VideoView

/** FaceVideoView's player: DKVideoPlayer's VideoView that can be put back to the start. */
class MyVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : VideoView(context, attrs, defStyleAttr) {

    /** Releases the player and forgets the played position: the next start() plays from the beginning. */
    fun resetVideo() {
        release()
        mCurrentPosition = 0
    }
}
