/*
 * Shows a paged, three-column grid of uploaded video templates from the server, with
 * pull-to-refresh, retry on error and load-more, and lets the user pick a short video to upload.
 * onCreate wires the views and calls showLoading, which requests page 1. Each request gets a
 * TemplateLoadCallback bound to its page number, which updates the state view, the adapter and the
 * refresh spinner when the response arrives. Tapping upload first asks for permissions chosen by
 * SDK level, then opens a video-only picker and passes the first picked video to
 * UploadVerifyActivity. The list reloads from page 1 when that activity reports back.
 */
package com.lanlatec.ttmj.activity

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import callback.PhotoSelectCallback
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.OnPermissionPageCallback
import com.hjq.permissions.XXPermissions
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.adapter.UploadTemplateAdapter
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.db.model.VideoTemplate
import com.lanlatec.ttmj.dialog.CommonConfirmDialog
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.ttmj.network.ResultCallback
import com.lanlatec.ttmj.network.entity.UploadVideoTemplateEntity
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.MediaPickUtil
import com.lanlatec.app.util.ToastUtil
import com.lanlatec.app.util.ViewUtils
import com.lanlatec.ttmj.view.MultiStateView
import listener.LoadMoreListener
import photopicker.PhotoPickerBuilder

class UploadTemplateActivity : BaseActivity(), LoadMoreListener {

    companion object {
        private val TAG: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    private val adapter: UploadTemplateAdapter by lazy { UploadTemplateAdapter() }
    private lateinit var multiStateView: MultiStateView
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var uploadButton: Button
    /**
     * Holds the last page requested. onLoadMore pre-increments it, and a failed load sets it back
     * to page - 1, so the next load-more asks for the same page again: if page 2 fails, it returns
     * to 1 and the retry requests 2.
     */
    private var pageIndex = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_template)

        // Back button
        val backView = findViewById<View>(R.id.iv_back)
        backView.setOnClickListener { onBackClicked(it) }
        ViewUtils.expandTouchArea(backView, 10, 5)

        // MultiStateView with retry on error
        val stateView = findViewById<MultiStateView>(R.id.multiStateView)
        // If the error view or its retry button is absent, the safe-call chain just skips setting
        // the listener.
        stateView.getView(MultiStateView.ViewState.ERROR)
            ?.findViewById<View>(R.id.bt_retry)
            ?.setOnClickListener { onRetryClicked(it) }
        multiStateView = stateView

        // Pull-to-refresh
        val refresh = findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        refresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.color_020722))
        refresh.setOnRefreshListener { onRefreshAction() }
        refreshLayout = refresh

        // RecyclerView
        val rv = findViewById<RecyclerView>(R.id.recyclerView)
        rv.adapter = adapter
        rv.layoutManager = GridLayoutManager(this, 3)
        rv.isNestedScrollingEnabled = true
        recyclerView = rv

        // Upload button
        val upload = findViewById<Button>(R.id.bt_upload)
        upload.setOnClickListener { onUploadClicked(it) }
        upload.setBackgroundResource(R.drawable.drawable_feature_button_bg)
        upload.setTextColor(ContextCompat.getColor(this, R.color.color_020722))
        upload.isEnabled = true
        uploadButton = upload

        // Must run after every lateinit view field is assigned, because showLoading and the
        // callbacks read them; reading one earlier throws UninitializedPropertyAccessException.
        showLoading()
    }

    override fun onPause() {
        super.onPause()
        MTFPAnalyticsUtil.onPageEnd(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    override fun onResume() {
        super.onResume()
        MTFPAnalyticsUtil.onPageBegin(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    override fun getPageId(): String = ""

    private fun showLoading() {
        // Switching to CONTENT before loading means a retry from the error screen shows the list
        // area while the spinner runs.
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT)
        loadFirstPage()
        refreshLayout.setRefreshing(true)
    }

    private fun onBackClicked(view: View) = onBackPressed()
    private fun onRetryClicked(view: View) = showLoading()
    private fun onRefreshAction() = loadFirstPage()

    private fun onUploadClicked(view: View) {
        MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        requestPermissionsAndPick()
    }

    private fun loadFirstPage() {
        pageIndex = 1
        loadPage(pageIndex)
        // Registered again on every first-page load, so refresh, retry and the post-upload reload
        // all re-attach this activity as the load-more listener.
        adapter.loadMoreModule.setOnLoadMoreListener(this)
    }

    override fun onLoadMore() {
        loadPage(++pageIndex)
    }

    private fun loadPage(page: Int) {
        // Pages hold 20 items each, and the page number is also captured in the callback so the
        // response is applied to the page it asked for.
        HttpNetworkManager
            .getUploadVideoTemplate(page, 20, TemplateLoadCallback(page, this))
    }

    private fun requestPermissionsAndPick() {
        try {
            val request = XXPermissions.with(this)
                .also {
                    // From SDK R upward one permission is requested; below it, two.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        it.permission(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    } else {
                        it.permission(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                            .permission(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    }
                }
            request.request(object : OnPermissionCallback {
                override fun onGranted(list: List<String>?, all: Boolean) {
                    // When only some permissions are granted, a toast is shown and the picker is
                    // not opened.
                    if (all) {
                        openPicker()
                    } else {
                        ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    }
                }
                override fun onDenied(list: List<String>?, never: Boolean) {
                    // Only a permanent denial leads anywhere: a confirm dialog offers the system
                    // permission page, and returning with the grant opens the picker. An ordinary
                    // denial does nothing.
                    if (never) {
                        val dialog = CommonConfirmDialog.newInstance(
                            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                            StringDecoder.decode(byteArrayOf(), byteArrayOf())
                        )
                        dialog.show(supportFragmentManager, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                        dialog.setConfirmListener {
                            XXPermissions.startPermissionActivity(this@UploadTemplateActivity, list, object : OnPermissionPageCallback {
                                override fun onGranted() { openPicker() }
                                override fun onDenied() {}
                            })
                        }
                    }
                }
            })
        } catch (e: Exception) {
            // A null exception message becomes the text "null" through toString.
            ToastUtil.showToast(e.message.toString())
        }
    }

    private fun openPicker() {
        // Limits the picker to videos of at most 15 seconds, with the puzzle and clean menus
        // turned off.
        PhotoPickerBuilder.createAlbum(this, false, true, MediaPickUtil.getImageEngine())
            .onlyVideo()
            .setVideoMaxSecond(15)
            .setPuzzleMenu(false)
            .setCleanMenu(false)
            .start(object : PhotoSelectCallback() {
                override fun onPhotosPicked(photos: ArrayList<Photo>?, isOriginal: Boolean) {
                    // Only the first picked video is used; a null or empty result is ignored.
                    photos?.firstOrNull()?.let { startVerifyActivity(it.path) }
                }
                override fun onCancel() {}
            })
    }

    private fun startVerifyActivity(path: String) {
        UploadVerifyActivity.start(this, path) {
            loadFirstPage()
        }
    }

    /**
     * Keeps a strong reference to the activity for as long as the request is pending.
     */
    private class TemplateLoadCallback(
        private val page: Int,
        private val activity: UploadTemplateActivity
    ) : ResultCallback<UploadVideoTemplateEntity> {
        override fun onError(status: Int, errorMsg: String, entity: UploadVideoTemplateEntity?) {
            // Only a first-page failure replaces the screen with the error view; a later page
            // keeps the shown list and marks load-more as failed.
            if (page == 1) {
                activity.multiStateView.setViewState(MultiStateView.ViewState.ERROR)
            }
            activity.pageIndex = page - 1
            activity.adapter.loadMoreModule.loadMoreFail()
            activity.refreshLayout.setRefreshing(false)
        }

        override fun onSuccess(entity: UploadVideoTemplateEntity) {
            // A null data or itemList gives an empty list, and items for which
            // VideoTemplate.create returns null are dropped.
            val list = entity.data?.itemList
                ?.mapNotNull { dto -> VideoTemplate.create(dto) }
                ?.toMutableList()
                ?: mutableListOf()

            Logger.debug(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + list.size
            )

            // The empty view appears only for an empty first page; an empty later page goes to the
            // else branch and appends nothing.
            if (list.isEmpty() && page <= 1) {
                activity.multiStateView.setViewState(MultiStateView.ViewState.EMPTY)
            } else {
                activity.multiStateView.setViewState(MultiStateView.ViewState.CONTENT)
                if (page == 1) {
                    // Page 1 replaces the whole list, so a refresh discards earlier pages; later
                    // pages are appended.
                    activity.adapter.setList(list)
                } else {
                    activity.adapter.addData(list)
                }
            }

            // A null isHasNextPage counts as no further page and ends load-more.
            if (entity.data?.isHasNextPage == true) {
                activity.adapter.loadMoreModule.loadMoreComplete()
            } else {
                activity.adapter.loadMoreModule.loadMoreEnd(true)
            }
            // Both outcomes stop the refresh spinner that showLoading or a pull started.
            activity.refreshLayout.setRefreshing(false)
        }

    }
}
