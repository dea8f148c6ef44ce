/*
 * Shows one video in a fragment whose settings travel in its arguments bundle. createInstance
 * packs the URL, cover path, loop flag, index and three display flags under decoded keys.
 * onCreateView then logs one int from that bundle and inflates the layout. It hands the whole
 * bundle to the FaceVideoView, binds the view to this fragment's lifecycle and keeps it in
 * faceVideoView.
 */
package com.lanlatec.ttmj.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.base.BaseFragment
import com.lanlatec.app.util.Logger
import com.lanlatec.ttmj.view.FaceVideoView

/**
 * 视频播放Fragment
 * */
class FaceVideoFragment
  : BaseFragment() {

    // Null until onCreateView has run.
    var faceVideoView: FaceVideoView? = null

    companion object {
        private val TAG = StringDecoder.decode(
                byteArrayOf(),
          byteArrayOf())

        /**
         * Settings go into arguments because Android restores arguments when it recreates a
         * fragment through its empty constructor. Defaults are an empty cover path, index -1 and
         * immediate play, with no loop, progress display or controller bar.
         */
        fun createInstance(
                videoUrl: String,
                coverImagePath: String = "",
                loop: Boolean = false,
                index: Int = -1,
                displayProgress: Boolean = false,
                showControllerBar: Boolean = false,
                immediatePlay: Boolean = true): FaceVideoFragment {
            return FaceVideoFragment().apply {
                arguments = Bundle().apply {
                    putString(
                      StringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf()), videoUrl)
                    putString(StringDecoder.decode(
                            byteArrayOf(),
                      byteArrayOf()), coverImagePath)
                    putBoolean(StringDecoder.decode(
                            byteArrayOf(),
                      byteArrayOf()), loop)
                    putInt(StringDecoder.decode(
                            byteArrayOf(),
                      byteArrayOf()), index)
                    putBoolean(StringDecoder.decode(
                            byteArrayOf(),
                      byteArrayOf()), displayProgress)
                    putBoolean(StringDecoder.decode(
                          byteArrayOf(),
                      byteArrayOf()), showControllerBar)
                    putBoolean(StringDecoder.decode(byteArrayOf(),
                            byteArrayOf()), immediatePlay)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
      // Falls back to -1, the same value as the default index; the result is null only when
      // arguments is absent.
      val  position: Int? = arguments?.getInt(StringDecoder.decode(
              byteArrayOf(),
        byteArrayOf()),
        -1)

            Logger.debug(TAG, StringDecoder.decode(byteArrayOf(),
              byteArrayOf()) + position)

            return inflater.inflate(
                    R.layout.fragment_video_view,
                    container,
                    false).apply {
                findViewById<FaceVideoView>(R.id.fl_video_view).run {
                    // Gets every setting written by createInstance at once, since the whole bundle
                    // is passed rather than single values.
                    setupFromBundle(arguments)
                    bindLifecycle(this@FaceVideoFragment)
                    // Stored last, so faceVideoView is set only after the view has been configured
                    // and bound.
                    faceVideoView = this
                }
            }
        }
}
