/*
 * Lets the user take a front-camera photo or pick one from the album, checks it for a face,
 * uploads it and returns the saved FaceModel to the caller. A camera photo arrives through
 * CameraEventListener and an album photo through onActivityResult; both end in showCapturedResult,
 * which switches the screen to the preview. Confirming runs save, MD5, compression and ML Kit face
 * detection on a worker thread, then uploadFile, submitFace and insertPortrait in turn. The flags
 * isCameraSource and showingCamera are shared by every step and decide whether cancelling reopens
 * the camera or the album, and how Back behaves. Callers start the screen through requestAndStart.
 */
package com.lanlatec.ttmj.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.FileUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.hjq.permissions.e_2
import com.hjq.permissions.f_2
import com.hjq.permissions.l_2
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.renvozo.library.util.bitmap.BitmapUtils
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.FaceModel
import com.lanlatec.ttmj.dialog.CommonConfirmDialog
import com.lanlatec.ttmj.dialog.HomeTipsDialog
import com.lanlatec.ttmj.dialog.NoFaceDetectDialog
import com.lanlatec.ttmj.launcher.ActivityLauncher
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.ttmj.network.ResultCallback
import com.lanlatec.ttmj.network.entity.BaseEntity
import com.lanlatec.app.util.AppStorageUtils
import com.lanlatec.app.util.Executors
import com.lanlatec.app.util.MediaPickUtil
import com.lanlatec.app.util.MmkvStore
import com.lanlatec.app.util.ToastUtil
import com.lanlatec.app.util.UploadUtil
import com.lanlatec.app.util.ViewUtils
import com.lanlatec.ttmj.util.compresshelper.ImageCompressor
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Audio
import com.otaliastudios.cameraview.controls.Engine
import com.otaliastudios.cameraview.controls.Facing
import photopicker.PhotoPickerBuilder
import java.io.File
import java.lang.ref.WeakReference

/**
 * The camera is opened in onResume and closed in onPause, and also each time a result is shown. It
 * is reopened only through resetCapture or the no-face dialog.
 */
class FaceCameraActivity : BaseActivity() {

    /**
     * Built with default detector options; created on first use by detectFaces and closed in
     * onDestroy.
     */
    private val faceDetector by lazy { FaceDetection.getClient(FaceDetectorOptions.Builder().build()) }

    /**
     * Keeps the onStart toast to one showing per activity instance, even though onStart runs again
     * each time the screen returns to the foreground.
     */
    private var hasShownFirstUseTip = false

    /**
     * Despite its name, this holds the MD5 of the source image, not a path; insertPortrait stores
     * it as FaceModel.md5.
     */
    private var compressedPath = ""

    private lateinit var cameraView: CameraView
    /**
     * Last camera frame shown in the preview; confirmResult reads it only when isCameraSource is
     * true.
     */
    private var capturedBitmap: Bitmap? = null
    /**
     * Album path of the picked photo; used only when isCameraSource is false, and left unchanged
     * by later camera shots.
     */
    private var resultPath: String? = null

    //是否正在使用相机
    private var showingCamera = true

    //是否使用相机
    private var isCameraSource = true

    private lateinit var faceOutlineView: View
    private lateinit var resultImageView: ImageView
    private lateinit var takePictureGroup: View
    private lateinit var cameraResultGroup: View
    private lateinit var backView: View

    override fun getPageId(): String = if (!isCameraSource && isCameraSource) StringDecoder.decode(byteArrayOf(),
            byteArrayOf()) else StringDecoder.decode(byteArrayOf(), byteArrayOf())

    /**
     * Wires the CameraView and the buttons. Each button reports an analytics event before it acts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_camera)

        val cameraView = findViewById<CameraView>(R.id.camera_layout)
        cameraView.setLifecycleOwner(this)
        cameraView.addCameraListener(CameraEventListener())
        // The front lens is the start, and toggleFacing switches lenses. The camera engine is set
        // to Camera2 and audio is turned off, since only still pictures are taken.
        cameraView.setFacing(Facing.FRONT)
        cameraView.setAudio(Audio.OFF)
        cameraView.setEngine(Engine.CAMERA2)
        // The local val is captured by the switch-button lambda, so the field has to be assigned
        // here, before any click can reach it.
        this.cameraView = cameraView

        this.faceOutlineView = findViewById(R.id.iv_camera_face_outline)
        this.resultImageView = findViewById(R.id.iv_select_picture_result)
        this.takePictureGroup = findViewById(R.id.group_take_picture)
        this.cameraResultGroup = findViewById(R.id.group_camera_result)

        val backIV = findViewById<View>(R.id.iv_back)
        backIV.setOnClickListener { onBackPressed() }
        // Enlarges the tap target of the small back icon; backView is kept so setCameraMode can
        // hide it in preview mode.
        ViewUtils.expandTouchArea(backIV, 10, 5)
        backView = backIV

        findViewById<View>(R.id.iv_switch).setOnClickListener {
            MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            cameraView.toggleFacing()
        }
        findViewById<View>(R.id.iv_capture).setOnClickListener {
            MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            takePicture()
        }
        findViewById<View>(R.id.iv_select_picture).setOnClickListener {
            MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            pickPhotoWithPermission()
        }
        findViewById<View>(R.id.iv_camera_result_cancel).setOnClickListener {
            MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            resetCapture()
        }
        findViewById<View>(R.id.iv_camera_result_confirm).setOnClickListener {
            MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            confirmResult()
        }
        MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    /**
     * Turns a captured picture into a Bitmap and hands it to the shared preview path, marking the
     * source as the camera.
     */
    private inner class CameraEventListener : CameraListener() {

        override fun onPictureTaken(result: PictureResult) {

            // toBitmap decodes asynchronously; a null bitmap is dropped, so the screen stays in
            // camera mode.
            result.toBitmap { bitmap -> showPictureResult(bitmap) }
        }

        private fun showPictureResult(bitmap: Bitmap?) {
            bitmap?.let {
                isCameraSource = true
                showCapturedResult(bitmap)
            }
        }
    }


    @Suppress("DEPRECATION")
    override fun onDestroy() {
        super.onDestroy()
        cameraView.destroy()
        faceDetector.close()
    }

    /**
     * The camera is released whenever the page leaves the foreground and is reopened in onResume.
     */
    override fun onPause() {
        super.onPause()
        cameraView.close()
        MTFPAnalyticsUtil.onPageEnd(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    override fun onResume() {
        super.onResume()
        cameraView.open()
        MTFPAnalyticsUtil.onPageBegin(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }


    /**
     * If l_2.g returns true for this activity the first-use toast is offered; otherwise the
     * activity finishes at once.
     */
    override fun onStart() {
        super.onStart()
        if (l_2.g(this, StringDecoder.decode(byteArrayOf(), byteArrayOf()))) {
            showFirstUseTip()
        } else {
            finish()
        }

    }

    private fun showFirstUseTip() {
        if (!hasShownFirstUseTip) {
            hasShownFirstUseTip = true
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }
    }

    /**
     * Exceptions thrown while building or starting the request are caught and their message is
     * shown as a toast.
     */
    private fun pickPhotoWithPermission() {

        try {
            l_2.W(this)
                    .n(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    .n(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    .p(object : e_2 {
                        // When doNotAskAgain is true, a confirm dialog is shown, and confirming it
                        // runs retry with the same permission list. When it is false, nothing
                        // happens.
                        override fun a(permissions: List<String>?, doNotAskAgain: Boolean) {
                            if (doNotAskAgain) {
                                val dialog = CommonConfirmDialog.newInstance(StringDecoder.decode(byteArrayOf(),
                                        byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                                dialog.show(this@FaceCameraActivity.supportFragmentManager,
                                        StringDecoder.decode(byteArrayOf(),
                                                byteArrayOf()))
                                dialog.setConfirmListener { retry(this@FaceCameraActivity, permissions) }
                            }
                        }

                        // The album opens only when all is true; a partial result gives a toast.
                        override fun b(permissions: List<String>?, all: Boolean) {
                            if (all) {
                                showSettings()
                            } else {
                                ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                            }
                        }

                        // Calls l_2.w with the list; its onGranted callback opens the album, and
                        // its other callback does nothing.
                        private fun retry(activity: FaceCameraActivity,
                                          permissions: List<String>?) {
                            l_2.w(activity, permissions, object : f_2 {
                                override fun onGranted() {
                                    showSettings()
                                }

                                override fun a() {
                                }
                            })
                        }

                        // Opens the album picker; the result arrives in onActivityResult
                        private fun showSettings() {
                            PhotoPickerBuilder.createAlbum(this@FaceCameraActivity, false, true,
                                    MediaPickUtil.getImageEngine())
                                    .setPuzzleMenu(false).setCleanMenu(false).start(REQUEST_CODE)

                        }
                    })
        } catch (e: Exception) {
            ToastUtil.showToast(e.message.toString())
        }
    }

    /**
     * Shows NoFaceDetectDialog with the given message; the second text depends on whether the
     * photo came from the camera or the album. It is used when detection finds no face, and by
     * submitFace for error code 900000.
     */
    fun showWaitingDialog(str: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())) {
        WeakReference(NoFaceDetectDialog.newInstance(str,
                if (isCameraSource) StringDecoder.decode(byteArrayOf(), byteArrayOf()) else StringDecoder.decode(byteArrayOf(),
                        byteArrayOf()))).get()?.let { dialog ->
            MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    1)
            dialog.show(supportFragmentManager, dialogTag)
            dialog.setListener(object :
                    NoFaceDetectDialog.Listener {
                // Same branching as resetCapture: camera photos go back to the live camera, album
                // photos reopen the picker.
                override fun onChangePicture() {
                    if (isCameraSource) {
                        cameraView.open()
                        setCameraMode(true)
                    } else {
                        pickPhotoWithPermission()
                    }
                }
            })
        }
    }

    /**
     * Switches the five views between live-camera mode and preview mode. showingCamera records the
     * mode for onBackPressed.
     */
    private fun setCameraMode(cameraMode: Boolean) {
        showingCamera = cameraMode
        if (cameraMode) {
            ViewUtils.setVisible(backView)
            ViewUtils.setVisible(faceOutlineView)
            ViewUtils.setGone(resultImageView)
            ViewUtils.setVisible(takePictureGroup)
            ViewUtils.setGone(cameraResultGroup)
        } else {
            ViewUtils.setGone(backView)
            ViewUtils.setGone(faceOutlineView)
            ViewUtils.setVisible(resultImageView)
            ViewUtils.setGone(takePictureGroup)
            ViewUtils.setVisible(cameraResultGroup)
        }
    }

    /**
     * A null URL ends the flow with dismiss and a toast; otherwise the URL goes to submitFace, and
     * on success a local record is saved.
     */
    private fun uploadFile(compressFilePath: String) {
        UploadUtil.uploadFile(compressFilePath) { url ->
            if (url == null) {
                dismiss()
                ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            } else {
                submitFace(url) { insertPortrait(url) }
            }
        }
    }

    /**
     * Sends the uploaded URL to the server. Only onSuccess runs action, so a failed request never
     * writes a FaceModel.
     */
    private fun submitFace(url: String, action: () -> Unit) {
        HttpNetworkManager.removeItem(url, object : ResultCallback<BaseEntity> {
            override fun onSuccess(result: BaseEntity) {
                action()
            }

            override fun onError(httpCode: Int, msg: String, entity: BaseEntity?) {
                // Error code 900000 reuses the no-face dialog with the server message; any other
                // code gives a plain toast. The loading dialog is dismissed in both cases.
                if (httpCode == 900000) showWaitingDialog(msg) else ToastUtil.showToast(msg)
                dismiss()
            }
        })
    }

    /**
     * The database insert runs on a worker thread; the result Intent is built on the main thread.
     * The finished activity hands FaceModel to startCameraActivity.
     */
    private fun insertPortrait(url: String) {
        Executors.executeWork {
            val faceModel = FaceModel(uploadUrl = url, md5 = compressedPath)
            AppDatabaseManager.getInstance().getFaceDao().insert(faceModel)
            Executors.executeMain {
                val intent = Intent()
                intent.putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), faceModel)
                setPageResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    private fun takePicture() {
        cameraView.takePicture()
    }

    /**
     * Runs synchronously on the calling thread and calls callback before returning. The output is
     * JPEG quality 50, named with a fixed prefix plus the current millisecond. It is written next
     * to where a new cache file would go.
     */
    private fun compressImage(path: String, callback: (String) -> Unit) {
        val compressedFile = ImageCompressor.Builder(this)
                .setFileName(StringDecoder.decode(byteArrayOf(),
                        byteArrayOf()) + System.currentTimeMillis())
                .setQuality(50)
                .setDestinationDirectoryPath(File(AppStorageUtils.newCacheFilePath()).parentFile?.path)
                .build()
                .compressToFile(File(path))
        callback(compressedFile.absolutePath)
    }

    /**
     * Detection is asynchronous. The success and failure listeners run on the main thread, so
     * everything after them in confirmResult leaves the worker thread.
     */
    private fun detectFaces(path: String, callback: (String?) -> Unit) {
        faceDetector.process(InputImage.fromFilePath(this, Uri.fromFile(File(path))))
                .addOnSuccessListener { faces -> onFacesDetected(callback, path, faces) }
                .addOnFailureListener { onFaceDetectFailed(callback, it) }
    }

    /**
     * Any face count of at least one passes the path through; zero faces yields null.
     */
    private fun onFacesDetected(callback: (String?) -> Unit, path: String, faces: List<Any>) {
        if (faces.isNotEmpty()) callback(path) else callback(null)
    }

    /**
     * A detector failure is treated the same as finding no face.
     */
    private fun onFaceDetectFailed(callback: (String?) -> Unit, e: Exception) {
        callback(null)
    }

    /**
     * Closes the camera and enters preview mode for both camera and album photos. capturedBitmap
     * is replaced each time, even for album photos.
     */
    private fun showCapturedResult(bitmap: Bitmap) {
        resultImageView.setImageBitmap(bitmap)
        ViewUtils.setVisible(resultImageView)
        cameraView.close()
        capturedBitmap = bitmap
        setCameraMode(false)

        // The stored boolean is set before the dialog shows, so the usage tip appears only while
        // that flag is still false, once per install.
        if (!MmkvStore.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()))) {

            MmkvStore.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), true)

            MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))

            WeakReference(HomeTipsDialog.newInstance(getString(R.string.face_use_tips_desc))).get()
                    ?.let {
                it.show(supportFragmentManager, dialogTag)
                it.setCallback(object : HomeTipsDialog.Callback2 {
                    override fun onConfirm() {
                        MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    }
                })
            }
        }
    }

    /**
     * For camera photos this reopens the camera and returns to capture mode; for album photos the
     * picker opens again instead.
     */
    private fun resetCapture() {
        if (isCameraSource) {
            cameraView.open()
            setCameraMode(true)
        } else {
            pickPhotoWithPermission()
        }
    }

    /**
     * Shows the loading dialog. Every failure branch in the chain below calls dismiss, and success
     * finishes the activity.
     */
    private fun confirmResult() {
        show(StringDecoder.decode(byteArrayOf(),
                byteArrayOf()))
        // Saving, hashing and compressing block, so they run off the main thread. If the needed
        // bitmap or path is null, nothing runs and the loading dialog stays.
        Executors.executeWork {
            if (isCameraSource) {
                // Camera photos are first written to a cache JPEG so they can be hashed and
                // compressed like an album file.
                capturedBitmap?.let { bitmap ->
                    saveBitmapToFile(bitmap) { filePath ->
                        compressedPath = FileUtils.getFileMD5ToString(filePath)
                        // Inside this lambda, compressedPath is the parameter, the compressed
                        // file's path. It shadows the MD5 field assigned just above.
                        compressImage(filePath) { compressedPath ->
                            detectFaces(compressedPath) { faceDetectPath ->
                                if (faceDetectPath == null) {
                                    dismiss()
                                    showWaitingDialog()
                                } else {
                                    uploadFile(compressedPath)
                                    // Only the temporary camera JPEG is deleted. The compressed
                                    // copy stays because uploadFile may still be reading it.
                                    FileUtils.delete(filePath)
                                }

                            }
                        }
                    }
                }
            } else {
                // The album photo is hashed and compressed in place of the original. The user's
                // file is never deleted.
                resultPath?.let { path ->
                    compressedPath = FileUtils.getFileMD5ToString(path)
                    compressImage(path) { compressedPath ->
                        detectFaces(compressedPath) { faceDetectPath ->
                            if (faceDetectPath == null) {
                                dismiss()
                                showWaitingDialog()
                            } else {
                                uploadFile(compressedPath)
                            }
                        }
                    }
                }
            }

        }

    }

    /**
     * Writes the bitmap as JPEG to a fresh cache path, then calls callback synchronously with that
     * path.
     */
    private fun saveBitmapToFile(bitmap: Bitmap, callback: (String) -> Unit) {
        val filePath = AppStorageUtils.newCacheFilePath()
        BitmapUtils.saveBitmap(bitmap, filePath, Bitmap.CompressFormat.JPEG)
        callback(filePath)
    }

    /**
     * Handles only REQUEST_CODE from the album picker; other result codes such as errors are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE -> {
                MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // A successful result without data returns silently; the current screen
                        // stays as it is.
                        data ?: return
                        val pathList = data.getParcelableArrayListExtra<Photo>(
                                StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                        if (pathList != null) {
                            // Only the first selected photo is used. A missing list, photo or path
                            // leaves the screen unchanged.
                            val photo = pathList.firstOrNull()
                            if (photo != null) {
                                val path = photo.path
                                if (path != null) {
                                    Glide.with(this).asBitmap().load(path)
                                            .into(object : SimpleTarget<Bitmap>() {
                                                override fun onResourceReady(resource: Bitmap,
                                                                             transition: Transition<in Bitmap>?) {
                                                    // The source flags are set only once Glide delivers
                                                    // the bitmap, so a failed load leaves the previous
                                                    // source in place.
                                                    isCameraSource = false
                                                    resultPath = path
                                                    showCapturedResult(resource)
                                                }
                                            })
                                }
                            }
                        }
                    }
                    // Cancelling the picker always falls back to the live camera, even if the
                    // photo before came from the album.
                    Activity.RESULT_CANCELED -> {
                        isCameraSource = true
                        resetCapture()
                    }
                }
            }
        }
    }

    /**
     * In preview mode, Back discards the result through resetCapture instead of leaving the
     * screen.
     */
    override fun onBackPressed() {
        if (showingCamera) {
            super.onBackPressed()
        } else {
            resetCapture()
        }
    }

    companion object {
        /**
         * Must match the code used in onActivityResult; the picker is started with it.
         */
        private const val REQUEST_CODE = 0x2000
        /**
         * One tag shared by the no-face dialog and the first-use tips dialog.
         */
        private val dialogTag = StringDecoder.decode(byteArrayOf(), byteArrayOf())


        /**
         * Entry point for callers. The camera screen starts only after the request succeeds; most
         * refusal paths report null to callback.
         */
        fun requestAndStart(activity: FragmentActivity, callback: (FaceModel?) -> Unit) {
            l_2.W(activity)
                    .n(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    .p(object : e_2 {
                        override fun a(permissions: List<String>?, doNotAskAgain: Boolean) {
                            if (doNotAskAgain) {
                                val dialog = CommonConfirmDialog.newInstance(StringDecoder.decode(byteArrayOf(),
                                        byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                                dialog.show(activity.supportFragmentManager,
                                        StringDecoder.decode(byteArrayOf(),
                                                byteArrayOf()))
                                dialog.setConfirmListener { retry(activity, permissions, callback) }
                            }
                            // callback(null) runs whether or not the dialog was shown. A confirm
                            // followed by a successful retry can later deliver a result as well.
                            callback(null)
                        }

                        // With all true, the camera screen is launched; a partial result reports
                        // null and shows a toast.
                        override fun b(permissions: List<String>?, all: Boolean) {
                            if (all) {
                                startCameraActivity(activity, callback)
                            } else {
                                callback(null)
                                ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                            }
                        }
                    })
        }

        /**
         * If onGranted is called on the l_2.w callback, the camera screen is launched with the
         * original callback.
         */
        private fun retry(activity: FragmentActivity,
                          permissions: List<String>?,
                          callback: (FaceModel?) -> Unit) {
            l_2.w(activity, permissions, object : f_2 {
                override fun onGranted() {
                    startCameraActivity(activity, callback)
                }

                override fun a() {
                }
            })
        }


        /**
         * Reads the FaceModel that insertPortrait put in the result Intent; callback is not
         * invoked for any result code other than RESULT_OK.
         */
        private fun startCameraActivity(activity: FragmentActivity,
                                        callback: (FaceModel?) -> Unit) {
            ActivityLauncher.startActivity(activity, Intent(activity, FaceCameraActivity::class.java)) { result, data ->
                if (result == Activity.RESULT_OK) {
                    if (data == null) {
                        callback.invoke(null)
                    } else {
                        callback.invoke(
                                data.getParcelableExtra<FaceModel>(StringDecoder
                                        .decode(byteArrayOf(), byteArrayOf())))
                    }
                }
            }
        }
    }
}
