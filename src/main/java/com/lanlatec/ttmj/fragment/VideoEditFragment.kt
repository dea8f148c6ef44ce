/*
 * Shows a screen of five action rows and supplies its layout id to BaseLayoutFragment. initView
 * attaches a click listener to each row. Every click only ends an analytics page named by that
 * row's own decoded string.
 */
package com.lanlatec.ttmj.fragment

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.base.BaseLayoutFragment
import viewmodel.VideoTemplateViewModel

class VideoEditFragment: BaseLayoutFragment() {

    companion object {
        private val TAG = StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf()
        )

        @JvmStatic
        fun newInstance(): Fragment = VideoEditFragment()
    }





    /**
     * viewModels() creates the instance lazily on first access, scoped to this fragment and kept
     * across configuration changes.
     */
    private val viewModel: VideoTemplateViewModel by viewModels()

    /**
     * All five row ids looked up in initView must exist in this layout.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_video_edit
    }

    override fun loadData() {

    }

    override fun initView(rootView: View) {
        // Each lambda forwards the clicked view to a private handler, one per row.
        rootView.findViewById<View>(R.id.ll_upload_douyin).setOnClickListener { onUploadDouyinClick(it) }
        rootView.findViewById<View>(R.id.ll_merge_face).setOnClickListener { onMergeFaceClick(it) }
        rootView.findViewById<View>(R.id.ll_video_edit_auto).setOnClickListener { onVideoEditAutoClick(it) }
        rootView.findViewById<View>(R.id.ll_beauty_auto).setOnClickListener { onBeautyAutoClick(it) }
        rootView.findViewById<View>(R.id.ll_beauty_sense).setOnClickListener { onBeautySenseClick(it) }
    }

    /**
     * Reports the end of an analytics page under this handler's decoded name; the other four
     * handlers do the same with their own names.
     */
    private fun onUploadDouyinClick(view: View) {
        MTFPAnalyticsUtil
            .onPageEnd(
                StringDecoder.decode(
                    byteArrayOf(),
                    byteArrayOf()
                )
            )
    }

    private fun onMergeFaceClick(view: View) {
        MTFPAnalyticsUtil
            .onPageEnd(
                StringDecoder.decode(
                    byteArrayOf(),
                    byteArrayOf()
                )
            )
    }

    private fun onVideoEditAutoClick(view: View) {
        MTFPAnalyticsUtil
            .onPageEnd(
                StringDecoder.decode(
                    byteArrayOf(),
                    byteArrayOf()
                )
            )
    }

    private fun onBeautyAutoClick(view: View) {
        MTFPAnalyticsUtil
            .onPageEnd(
                StringDecoder.decode(
                    byteArrayOf(),
                    byteArrayOf()
                )
            )
    }

    private fun onBeautySenseClick(view: View) {
        MTFPAnalyticsUtil
            .onPageEnd(
                StringDecoder.decode(
                    byteArrayOf(),
                    byteArrayOf()
                )
            )
    }
}
