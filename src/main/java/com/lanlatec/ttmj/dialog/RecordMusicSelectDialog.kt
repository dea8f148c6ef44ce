/*
 * Bottom sheet listing music tracks to choose from. Each time a row becomes checked, the adapter
 * callback decides what to do. If the track is already downloaded, it is reported to the
 * SelectListener at once. Otherwise it is downloaded through MusicDownloadManager, and the row
 * status updates with each download callback. The track is reported only on status 2, if that row
 * is still selected and the dialog is still showing. The track list and the initial selection come
 * from the arguments bundle set by newInstance.
 */
package com.lanlatec.ttmj.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.adapter.RecordMusicSelectAdapter
import com.lanlatec.ttmj.base.BaseDialogFragment
import com.lanlatec.ttmj.db.model.DownloadMusicModel
import com.lanlatec.ttmj.network.MusicDownloadManager
import com.lanlatec.app.util.AppStorageUtils
import com.lanlatec.app.util.Executors
import java.io.File
import java.util.ArrayList

class RecordMusicSelectDialog : BaseDialogFragment() {
    /**
     * Falls back to an empty list when there are no arguments or no list entry.
     */
    private val musicList: List<DownloadMusicModel> by lazy {
        arguments?.getParcelableArrayList<DownloadMusicModel>(StringDecoder.decode(byteArrayOf(), byteArrayOf())) ?: emptyList()
    }
    private val initialPosition: Int by lazy {
        arguments?.getInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 0) ?: 0
    }
    private var adapter: RecordMusicSelectAdapter? = null
    /**
     * Kept only in this field, not in the arguments, so it is null until setOnSelectListener is
     * called on the current instance.
     */
    private var listener: SelectListener? = null

    /**
     * Full-width window anchored to the bottom, with a slide animation and no dimming behind it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            attributes = attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                gravity = Gravity.BOTTOM
                windowAnimations = R.style.BottomToTopAnim
                dimAmount = 0f
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_record_select_music, container, false)
        view.findViewById<View>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        view.findViewById<View>(R.id.tv_complete).setOnClickListener {
            dismiss()
        }

        adapter = RecordMusicSelectAdapter().apply {
            // Only checking a row does anything here; unchecking is ignored.
            setOnSelectChangedListener { element, checked ->
                if (checked) {
                    data.getOrNull(element)?.let {
                        // Status 2 with an existing file means the music is already downloaded
                        if (it.status == 2 && File(it.path).exists()) {
                            listener?.onMusicSelected(element, it)
                        } else {
                            // A track with no path gets a fresh file name under the log directory,
                            // built from the current time. The path is stored on the model before
                            // the download starts, so later callbacks and later selections reuse
                            // it.
                            var saveFilePath = it.path
                            if (saveFilePath.isEmpty()) {
                                saveFilePath = AppStorageUtils.getLogDir() + System.currentTimeMillis() + StringDecoder.decode(byteArrayOf(), byteArrayOf())
                            }
                            // Records which row started this download. When a callback arrives, it
                            // is compared with the current selection, so a download that finishes
                            // after the user picked another row is not reported.
                            val currentPosition = element
                            it.path = saveFilePath
                            MusicDownloadManager.getInstance().startDownload(
                                it.id,
                                it.name,
                                it.url,
                                it.path
                            ) { status ->
                                Executors.executeMain {
                                    // Each callback writes the latest status into the row and
                                    // redraws it, whether or not the row is still selected.
                                    data[element].apply {
                                        this.status = status
                                        this.path = it.path
                                    }
                                    notifyItemChanged(element)
                                    if (getSelectedPosition() == currentPosition) {
                                        // Only status 2 reports the track, and only while the
                                        // dialog is still on screen.
                                        if (status == 2 && dialog?.isShowing == true) {
                                            listener?.onMusicSelected(element, it)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = this@RecordMusicSelectDialog.adapter
            layoutManager = LinearLayoutManager(requireContext())
        }
        // The adapter gets its own mutable copy of the list, so the musicList property is left
        // unchanged.
        adapter?.setList(musicList.toMutableList())
        adapter?.setSelectedPosition(initialPosition)
        return view
    }

    fun setOnSelectListener(listener: SelectListener) {
        this.listener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A fun interface, so callers can pass a lambda.
     */
    fun interface SelectListener {
        fun onMusicSelected(position: Int, item: DownloadMusicModel?)
    }

    companion object {
        private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        /**
         * Stores the list and the starting position in the arguments bundle, which the lazy
         * properties above read back.
         */
        fun newInstance(musicList: ArrayList<DownloadMusicModel>, initialPosition: Int): RecordMusicSelectDialog {
            return RecordMusicSelectDialog().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(StringDecoder.decode(byteArrayOf(), byteArrayOf()), musicList)
                    putInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), initialPosition)
                }
            }
        }
    }
}
