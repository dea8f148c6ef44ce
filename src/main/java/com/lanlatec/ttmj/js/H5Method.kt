/*
 * Routes calls from a web page shown in an H5Host to native features and sends answers back
 * through the host's callJs. jsCallNative compares the entity's scheme with a series of keys and
 * runs the first branch that matches. A branch may store the page's handler name in one of the
 * host's maps, read the local user or coin event record, or start a payment, login, camera, share
 * or download flow. Where a reply is due, the branch builds a JsonObject and passes it with the
 * entity's handler to invokeHandler. Results that arrive later come through LiveDataBus observers,
 * lambdas or listener objects that keep the entity and host, so each reply reaches the handler the
 * page named.
 */
package com.lanlatec.ttmj.js

import com.google.gson.JsonObject
import com.hjq.permissions.e_2
import com.hjq.permissions.f_2
import com.hjq.permissions.l_2
import com.lanlatec.app.util.AppConstants
import com.lanlatec.app.util.AppStorageUtils
import com.lanlatec.app.util.Base64Util
import com.lanlatec.app.util.Executors
import com.lanlatec.app.util.FragmentSwitcher
import com.lanlatec.app.util.GsonHolder
import com.lanlatec.app.util.LiveDataBus
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.MediaScanner
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.activity.FaceCameraActivity
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.CoinEventModel
import com.lanlatec.ttmj.db.model.FaceModel
import com.lanlatec.ttmj.dialog.CommonConfirmDialog
import com.lanlatec.ttmj.fragment.CoinBlankPayFragment
import com.lanlatec.ttmj.js.entity.H5AnalyticsEntity
import com.lanlatec.ttmj.js.entity.H5Entity
import com.lanlatec.ttmj.js.entity.H5ShareEntity
import com.lanlatec.ttmj.launcher.LoginLauncher
import com.lanlatec.ttmj.launcher.PaymentLauncher
import com.lanlatec.ttmj.livedata.ConfigState
import com.lanlatec.ttmj.livedata.ErrorCode
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.ttmj.network.VideoDownloadManager
import org.json.JSONObject
import java.util.UUID

object H5Method {

    private var cachedHelper: FragmentSwitcher? = null
    private val tag: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())

    /**
     * Every reply in this object passes through here: the handler is the callback name the page
     * sent in the entity, and the result object goes to the host unchanged.
     */
    private fun invokeHandler(h5Host: H5Host, handler: String, result: JsonObject) {
        h5Host.callJs(handler, result)
    }

    /**
     * Branch keys are compared with entity.scheme in order, and the first equal key wins. A scheme
     * that matches no key does nothing. Several branches build a JSONObject from entity.params,
     * which throws JSONException when params is not valid JSON, so such input ends the call with
     * an exception rather than a reply.
     */
    fun jsCallNative(h5Host: H5Host, entity: H5Entity) {
        when (entity.scheme) {
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
                -> h5Host.getHeaders().put(h5Host.getUrl() ?: return, entity.handler)
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
                -> h5Host.getCloseParams().put(h5Host.getUrl() ?: return, entity.handler)
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> {
                val h5AnalyticsEntity = GsonHolder.getGson().fromJson(
                    entity.params, H5AnalyticsEntity::class.java
                )
                // If Gson yields null for params, nothing is reported.
                if (h5AnalyticsEntity == null) {
                    return
                }
                // The event field selects one of three reporting calls. An event value that
                // matches none of them reports nothing.
                when (h5AnalyticsEntity.event) {
                    // This form turns params into text and parses it with Gson into a HashMap, so
                    // the analytics call receives a plain map alongside the value. The other two
                    // forms send only the name.
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> MTFPAnalyticsUtil.onEvent(
                        h5AnalyticsEntity.name,
                        GsonHolder.getGson().fromJson(
                            h5AnalyticsEntity.params.toString(),
                            HashMap::class.java
                        ) as HashMap<String, Any?>?,
                        h5AnalyticsEntity.value
                    )
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> MTFPAnalyticsUtil.onEvent(
                        h5AnalyticsEntity.name
                    )
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> MTFPAnalyticsUtil.onEvent(
                        h5AnalyticsEntity.name
                    )
                }
            }
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> {
                // The handler is stored under the URL before reload, so it is already in the
                // extras map when the page loads again. Unlike the two branches above, a null URL
                // skips the store but still reloads.
                h5Host.getUrl()?.let { h5Host.getExtras().put(it, entity.handler) }
                h5Host.reload()
            }
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> {
                // The reply carries the device id, a constant string, the cover URL encoded with
                // Base64Util, the user name, a channel, the version name and the version code as a
                // string.
                val map = JsonObject()
                map.addProperty(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    UserDataManager.deviceId
                )
                map.addProperty(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    StringDecoder.decode(byteArrayOf(), byteArrayOf())
                )
                map.addProperty(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    Base64Util.encodeBase64(UserDataManager.coverUrl)
                )
                map.addProperty(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()), UserDataManager.userName
                )
                map.addProperty(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    AppConstants.originChannel.ifEmpty {
                        UserDataManager.userName
                    }
                )
                map.addProperty(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    AppConstants.versionName
                )
                map.addProperty(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    AppConstants.versionCode.toString()
                )
                val userEntity =
                    AppDatabaseManager.getInstance().getLocalSource().getUser()
                // A stored user adds a nested object with phone, uuid, channel, VIP flag and
                // deadline. With no stored user, the reply carries only the top-level fields.
                if (userEntity != null) {
                    val user = JsonObject()
                    user.addProperty(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        userEntity.phone
                    )
                    user.addProperty(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        userEntity.uuid
                    )
                    user.addProperty(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        userEntity.channel
                    )
                    user.addProperty(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        userEntity.isVip
                    )
                    user.addProperty(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        userEntity.vipDeadline
                    )
                    map.add(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()), user
                    )
                }
                invokeHandler(h5Host, entity.handler, map)
            }
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> {
                // optString returns an empty string, not null, for a missing key, so the elvis
                // return never fires and a missing title sets empty text. A null title view is
                // skipped by the safe call.
                val title =
                    JSONObject(entity.params).optString(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf())
                    ) ?: return
                h5Host.getTitleView()?.text = title
            }
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> {
                // Opens the payment screen with a fixed value and a value read from params, then
                // observes a bus channel for ConfigState results, tied to the activity as
                // lifecycle owner.
                PaymentLauncher.goPaymentActivity(
                    h5Host.getActivity(),
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    JSONObject(entity.params).optString(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf())
                    ) ?: ""
                )
                // A new observer is added each time this scheme runs, so a state posted later on
                // that channel reaches onPaymentLaunchResult once for every observer still
                // registered.
                LiveDataBus.getInstance().getTypedLiveData(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()), ConfigState::class.java
                ).observe(h5Host.getActivity()) { t ->
                    onPaymentLaunchResult(
                        entity,
                        h5Host,
                        t
                    )
                }
            }
            // The whole block, including the database lookup and the reply, runs inside the work
            // passed to Executors.executeWork.
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> Executors.executeWork {
                val map = JsonObject()
                var model = AppDatabaseManager.getInstance().getCoinEventDao().findByUuid()
                if (model == null) {
                    model = CoinEventModel.createDefault()
                }
                // The end time is start plus duration; for example, start 1000 with duration 500
                // gives 1500. When no record is stored, both values come from
                // CoinEventModel.createDefault.
                val eventEndTime = model.eventStartTime + model.eventDuration
                Logger.debug(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) + eventEndTime
                )
                map.addProperty(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    eventEndTime
                )
                invokeHandler(h5Host, entity.handler, map)
            }
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> {
                // If Gson parses params to null, the call ends here. Otherwise the page's handler
                // is copied onto the share entity so the host can answer the same callback.
                val shareInfo = GsonHolder.getGson().fromJson(entity.params, H5ShareEntity::class.java) ?: return
                shareInfo.handler = entity.handler
                h5Host.share(shareInfo)
            }
            // Closes the hosting activity without replying to the page.
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> h5Host.getActivity().finish()
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> {
                // The same optString rule as the title branch applies: a missing path yields an
                // empty string rather than a return.
                val path =
                    JSONObject(entity.params).optString(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf())
                    ) ?: return
                // The path, entity and host go into a DownloadPermissionCallback handed to the l_2
                // call chain. The download starts only from that callback's methods.
                l_2.W(h5Host.getActivity())
                    .n(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    .p(
                        DownloadPermissionCallback(
                            path,
                            entity, h5Host
                        )
                    )
            }
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> {
                // Only a FaceModel result produces a reply, carrying its upload URL and md5. Any
                // other result sends nothing back to the page.
                FaceCameraActivity.Companion.requestAndStart(h5Host.getActivity()) { result ->
                    if (result is FaceModel) {
                        val handler = entity.handler
                        val faceData = JsonObject()
                        faceData.addProperty(
                            StringDecoder.decode(byteArrayOf(), byteArrayOf()), result.uploadUrl
                        )
                        faceData.addProperty(
                            StringDecoder.decode(byteArrayOf(), byteArrayOf()), result.md5
                        )
                        invokeHandler(h5Host, handler, faceData)
                    }
                }
            }
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> {
                // optInt yields 0 when the key is missing or not numeric, and that number is
                // posted as an ErrorCode on the bus.
                val errorCode =
                    JSONObject(entity.params).optInt(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf())
                    )
                LiveDataBus.getInstance().getTypedLiveData(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()), ErrorCode::class.java
                )
                    .postValue(ErrorCode(errorCode))
            }
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> {
                // A user counts as logged in only when a record exists with a non-empty phone.
                // Otherwise login is requested with an entrance page read from params, and the
                // reply comes from the login callback: 1 in both fields on success, 0 in both on
                // failure.
                val user =
                    AppDatabaseManager.getInstance().getLocalSource().getUser()
                val phone = user?.phone
                if (user == null || phone == null || phone.isEmpty()) {
                    val entrancePage =
                        JSONObject(entity.params).optString(
                            StringDecoder.decode(byteArrayOf(), byteArrayOf())
                        ) ?: ""
                    LoginLauncher.requestLogin(h5Host.getActivity(), true, entrancePage) { success ->
                        invokeHandler(h5Host, entity.handler, JsonObject().apply {
                            addProperty(StringDecoder.decode(byteArrayOf(), byteArrayOf()), if (success) 1 else 0)
                            addProperty(StringDecoder.decode(byteArrayOf(), byteArrayOf()), if (success) 1 else 0)
                        })
                    }
                } else {
                    // An already logged-in user is answered at once with 1 and 0. That pair sets
                    // this case apart from a fresh successful login, where both fields are 1.
                    val handler = entity.handler
                    val jsonResult = JsonObject()
                    jsonResult.addProperty(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()), 1
                    )
                    jsonResult.addProperty(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()), 0
                    )
                    invokeHandler(h5Host, handler, jsonResult)
                }
            }
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> {
                // The amount defaults to 0 when missing. extendInfo is matched case-insensitively
                // against two markers; the first match sets enterType to 1 or 2, and text matching
                // neither returns with no dialog and no reply.
                val amount =
                    JSONObject(entity.params).optInt(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf())
                    )
                val extendInfo = JSONObject(entity.params).optString(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf())
                )
                val enterType: Int
                enterType = when {
                    extendInfo.contains(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()), ignoreCase = true
                    ) -> 1
                    extendInfo.contains(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()), ignoreCase = true
                    ) -> 2
                    else -> return
                }
                // One random UUID serves as both the fragment tag and the bus channel name, so
                // this observer sees only states posted under this dialog's tag.
                val fragmentTag = UUID.randomUUID().toString()
                CoinBlankPayFragment.Companion.create(
                    amount,
                    enterType, fragmentTag
                )
                    .show(h5Host.getActivity().supportFragmentManager, fragmentTag)
                LiveDataBus.getInstance().getTypedLiveData(
                    fragmentTag, ConfigState::class.java
                ).observe(h5Host.getActivity()) { state ->
                    onCoinPayResult(
                        entity,
                        h5Host, state
                    )
                }
            }
        }
    }

    /**
     * Maps a state to a reply: pageSize 3 sends 1, and pageSize -1 or 4 sends 0. Any other value
     * sends nothing, and each matching state that arrives sends its own reply.
     */
    private fun onCoinPayResult(entity: H5Entity, h5Host: H5Host, state: ConfigState) {
        when (state.pageSize) {
            3 -> {
                val jsonResult = JsonObject()
                jsonResult.addProperty(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 1)
                invokeHandler(h5Host, entity.handler, jsonResult)
            }
            -1, 4 -> {
                val jsonResult = JsonObject()
                jsonResult.addProperty(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 0)
                invokeHandler(h5Host, entity.handler, jsonResult)
            }
        }
    }

    /**
     * Applies the same pageSize mapping as onCoinPayResult (3 gives 1; -1 or 4 gives 0) to states
     * from the payment channel.
     */
    private fun onPaymentLaunchResult(entity: H5Entity, h5Host: H5Host, state: ConfigState) {
        when (state.pageSize) {
            3 -> {
                val jsonResult = JsonObject()
                jsonResult.addProperty(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 1)
                invokeHandler(h5Host, entity.handler, jsonResult)
            }
            -1, 4 -> {
                val jsonResult = JsonObject()
                jsonResult.addProperty(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 0)
                invokeHandler(h5Host, entity.handler, jsonResult)
            }
        }
    }

    /**
     * Keeps the source path together with the entity and host, so that either override can start
     * the download and reply to the page's handler.
     */
    class DownloadPermissionCallback(
        private val path: String,
        private val entity: H5Entity,
        private val h5Host: H5Host
    ) : e_2 {

        /**
         * Acts only when doNotAskAgain is true. It then shows a confirm dialog whose confirm
         * button calls requestPermissions with the same permission list and this callback.
         */
        override fun a(permissions: List<String?>?, doNotAskAgain: Boolean) {
            if (doNotAskAgain) {
                val dialog = CommonConfirmDialog.newInstance(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    StringDecoder.decode(byteArrayOf(), byteArrayOf())
                )
                dialog.show(
                    h5Host.getActivity().supportFragmentManager,
                    StringDecoder.decode(byteArrayOf(), byteArrayOf())
                )
                // Passing this instance means that a grant reached through the dialog starts the
                // same download with the same path and handler.
                dialog.setConfirmListener { requestPermissions(h5Host, permissions, this) }
            }
        }

        /**
         * allGranted is not checked; the download starts on every call.
         */
        override fun b(permissions: List<String?>?, allGranted: Boolean) {
            startDownload()
        }

        private fun startDownload() {
            // Downloads to a fresh temp path from AppStorageUtils. The listener receives that path
            // so the file can be scanned after success.
            val newTempFilePath = AppStorageUtils.newTempFilePath()
            VideoDownloadManager.getInstance().download(
                path,
                newTempFilePath, 0, DownloadListenerImpl(entity, h5Host, newTempFilePath)
            )
        }

        /**
         * Each callback replies to the same handler, with a status field as its first property: 1
         * on success, -1 on error, and 0 plus the progress value while running.
         */
        class DownloadListenerImpl(
            private val entity: H5Entity,
            private val h5Host: H5Host,
            private val path: String
        ) : VideoDownloadManager.DownloadListener {

            override fun onSuccess() {
                val handler = entity.handler
                val jsonResult = JsonObject()
                jsonResult.addProperty(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 1)
                invokeHandler(h5Host, handler, jsonResult)
                // The file goes to MediaScanner only after the page has been told of success.
                MediaScanner.scanFileWithListener(path, MediaScanner.ScanCallback(3))
            }

            override fun onError() {
                val handler = entity.handler
                val jsonResult = JsonObject()
                jsonResult.addProperty(StringDecoder.decode(byteArrayOf(), byteArrayOf()), -1)
                invokeHandler(h5Host, handler, jsonResult)
            }

            override fun onProgress(progress: Int) {
                val handler = entity.handler
                val jsonResult = JsonObject()
                jsonResult.addProperty(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 0)
                jsonResult.addProperty(StringDecoder.decode(byteArrayOf(), byteArrayOf()), progress)
                invokeHandler(h5Host, handler, jsonResult)
            }
        }

        companion object {
            /**
             * Calls l_2.w with the activity, the permission list and a listener. Only onGranted
             * acts, by restarting the download through the callback; the other override is empty.
             */
            private fun requestPermissions(
                h5Host: H5Host, permissions: List<String?>?,
                callback: DownloadPermissionCallback
            ) {
                l_2.w(h5Host.getActivity(), permissions, object : f_2 {
                    override fun onGranted() {
                        callback.startDownload()
                    }

                    override fun a() {}
                })
            }
        }
    }
}
