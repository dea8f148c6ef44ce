/*
 * Builds HTTP requests for paths under UrlConstants.baseHost and passes each reply to a callback
 * wrapper chosen per method. Most public methods follow one pattern: log the call, take
 * HttpClientManager's instance, fill a fresh HttpRequestBuilder with a path plus either integer or
 * string values (appendInt, appendString) or a JSON body (putText), and enqueue it with a wrapper
 * that holds the caller's callback. postLogin and preload instead build an OkHttp request
 * directly, run it on the calling thread, parse the body with Gson and return null on any
 * exception. Shared state is the lazily built infoJson device body, the decoded logTag and
 * mediaType, and MmkvStore times that throttle tag and banner loads when mode is false. The last
 * functions are thin aliases over getTagList, loadHomeBanner, checkVersion and getUserLogin.
 */
package com.lanlatec.ttmj.network

import android.os.Build
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.model.VersionModel
import com.lanlatec.ttmj.db.model.WorkModel
import com.lanlatec.ttmj.livedata.EventHolder
import com.lanlatec.ttmj.livedata.NamedCode
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.ttmj.network.entity.BaseEntity
import com.lanlatec.ttmj.network.entity.CanAssociateEntity
import com.lanlatec.ttmj.network.entity.CoinActivityConfigEntity
import com.lanlatec.ttmj.network.entity.CoinOrderGetEntity
import com.lanlatec.ttmj.network.entity.CoinSendEntity
import com.lanlatec.ttmj.network.entity.GeTuiPhoneEntity
import com.lanlatec.ttmj.network.entity.HomeBannerEntity
import com.lanlatec.ttmj.network.entity.LoginEntity
import com.lanlatec.ttmj.network.entity.MagicFaceAuditResultEntity
import com.lanlatec.ttmj.network.entity.MagicFaceMultiAuditResultEntity
import com.lanlatec.ttmj.network.entity.MagicFaceNavigationEntity
import com.lanlatec.ttmj.network.entity.MagicFaceResourceEntity
import com.lanlatec.ttmj.network.entity.MineWorkEntity
import com.lanlatec.ttmj.network.entity.OrderBuyEntity
import com.lanlatec.ttmj.network.entity.OrderGetEntity
import com.lanlatec.ttmj.network.entity.PreloadEntity
import com.lanlatec.ttmj.network.entity.TagEntity
import com.lanlatec.ttmj.network.entity.UploadParamEntity
import com.lanlatec.ttmj.network.entity.UploadVideoResultEntity
import com.lanlatec.ttmj.network.entity.UploadVideoTemplateEntity
import com.lanlatec.ttmj.network.entity.VideoTemplateAuditEntity
import com.lanlatec.ttmj.network.entity.VideoTemplateDetailEntity
import com.lanlatec.ttmj.network.entity.VideoTemplateEntity
import com.lanlatec.network.http.HttpClientManager
import com.lanlatec.network.http.HttpRequestBuilder
import com.lanlatec.ttmj.network.http.utils.Interceptor.HeaderInterceptor
import com.lanlatec.ttmj.network.http.utils.Interceptor.HostSwitchInterceptor
import com.lanlatec.app.util.AppConstants
import com.lanlatec.app.util.Base64Util
import com.lanlatec.app.util.GsonHolder
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.MmkvStore
import com.lanlatec.app.util.SettingsLoader
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okio.ByteString.Companion.encodeUtf8
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * As a Kotlin object there is one instance per process, so every method below works on the same
 * infoJson, logTag and mediaType, and no caller holds its own copy of that state.
 */
@Suppress("SpellCheckingInspection")
object HttpNetworkManager {

    /**
     * Returns the object itself, so callers written against a getInstance-style API reach the same
     * singleton as the bare name HttpNetworkManager.
     */
    val instance: HttpNetworkManager
        get() = this

    /**
     * Tag for every Logger call in this object; it is decoded once, when the object is first
     * initialized, not on each log call.
     */
    private val logTag = StringDecoder.decode(byteArrayOf(), byteArrayOf())

    /**
     * Content type text used for every JSON body: handed as a string to putText in the enqueued
     * requests and parsed with toMediaType() in postLogin, where an unparseable value throws
     * inside the try and makes postLogin return null.
     */
    private val mediaType = StringDecoder.decode(byteArrayOf(), byteArrayOf())

    // Shared device/app info body, also extended by loginWithCredentials
    private val infoJson: JSONObject by lazy {
        // Built on first access under Kotlin's default synchronized lazy, so the five values are
        // read once; a userName, channel or version that changes afterwards is not reflected in
        // later bodies. The same JSONObject instance is returned on every access, so anything
        // later put into it stays for the rest of the process.
        JSONObject().apply {
            // Version code from AppConstants under a decoded key; the keys in this block come from
            // fixed byte arrays and are the same on every run.
            put(
                StringDecoder.decode(
                    byteArrayOf(54, 114, 51, -22, 125, -73), byteArrayOf(89, 28)
                ), AppConstants.versionCode
            )
            put(
                StringDecoder.decode(
                    byteArrayOf(63, 110, 56, -28, 104, -93, 95), byteArrayOf(80, 2)
                ), AppConstants.versionName
            )
            // Channel value: AppConstants.originChannel when non-empty, otherwise
            // UserDataManager.userName as it was when the lazy block ran; checkVersion makes the
            // same choice with the condition written the other way round.
            put(
                StringDecoder.decode(
                    byteArrayOf(33, 37, 38, -110, 124, -71, 50), byteArrayOf(84, 87)
                ),
                if (AppConstants.originChannel.isEmpty()) UserDataManager.userName else AppConstants.originChannel
            )
            // Build.MODEL is the device model string reported by Android.
            put(
                StringDecoder.decode(
                    byteArrayOf(55, 2, 51, -105, 99, -87, 59), byteArrayOf(85, 103)
                ), Build.MODEL
            )
            // Joins the numeric API level, a decoded separator and the release string, e.g.
            // SDK_INT 33 and RELEASE "13" give "33", then the separator, then "13"; the outer
            // toString() on a String returns it unchanged.
            put(
                StringDecoder.decode(
                    byteArrayOf(56, 48, 55, -105, 104, -23), byteArrayOf(77, 97)
                ),
                (Build.VERSION.SDK_INT.toString() + StringDecoder.decode(
                    byteArrayOf(108, 50, -72, 28, 63, 76, 74), byteArrayOf(79, 95)
                ) + Build.VERSION.RELEASE).toString()
            )
        }
    }

    /**
     * Request with no caller data: a path on baseHost plus one fixed string pair given to
     * appendString; the reply goes to UploadParamCallback, which holds the caller's callback.
     */
    fun getUploadParam(callback: ResultCallback<UploadParamEntity>) {
        Logger.debug(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        val client = HttpClientManager.getInstance()
        // Every builder here is created fresh per call and configured inside apply: remove
        // receives baseHost plus a decoded path suffix, and the append or putText calls that
        // follow add the request data, so nothing carries over between calls.
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            appendString(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            )
        }
        // The caller's callback is reached only through the wrapper passed to enqueue, never
        // called from this method itself.
        client.enqueue(builder, UploadParamCallback(callback))
    }

    /**
     * Logs templateId and limit, then sends both as integers through appendInt under decoded keys;
     * UploadVideoTemplateCallback handles the reply.
     */
    fun getUploadVideoTemplate(
        templateId: Int,
        limit: Int,
        callback: ResultCallback<UploadVideoTemplateEntity>
    ) {
        Logger.debug(
            logTag,
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
                    + templateId + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + limit
        )
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            appendInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), templateId)
            appendInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), limit)
        }
        client.enqueue(builder, UploadVideoTemplateCallback(callback))
    }

    /**
     * Single-integer lookup: templateId goes through appendInt and VideoTemplateDetailCallback
     * wraps the caller's callback.
     */
    fun getVideoTemplateDetail(
        templateId: Int,
        callback: ResultCallback<VideoTemplateDetailEntity>
    ) {
        Logger.debug(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + templateId)
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            appendInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), templateId)
        }
        client.enqueue(builder, VideoTemplateDetailCallback(callback))
    }


    /**
     * Paged template list by type, page and limit; replies go to VideoTemplateCallback2, while
     * getVideoTemplatePage, which sends only type and page, uses VideoTemplateCallback for the
     * same VideoTemplateEntity type.
     */
    fun getVideoTemplateList(type: Int, page: Int, limit: Int, callback: ResultCallback<VideoTemplateEntity>) {
        Logger.debug(
            logTag,
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + type
                    + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + page
                    + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + limit
        )
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            appendInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), type)
            appendInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), page)
            appendInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), limit)
        }
        client.enqueue(builder, VideoTemplateCallback2(callback))
    }

    /**
     * Paged list by type and page whose reply MineWorkCallback turns into a MineWorkEntity for the
     * caller.
     */
    fun getMineWorks(type: Int, page: Int, callback: ResultCallback<MineWorkEntity>) {
        Logger.debug(
            logTag,
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + type
                    + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + page
        )
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            appendInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), type)
            appendInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), page)
        }
        client.enqueue(builder, MineWorkCallback(callback))
    }


    /**
     * Path-only request; the reply, typed as BaseEntity for the caller, passes through
     * UserDataRefreshCallback.
     */
    fun requestBaseInfo(callback: ResultCallback<BaseEntity>) {
        Logger.debug(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }
        client.enqueue(builder, UserDataRefreshCallback(callback))
    }

    /**
     * Posts videoUrl and templateId as a two-key JSON body through putText with mediaType;
     * VideoTemplateAuditCallback handles the reply.
     */
    fun getVideoTemplateAudit(
        videoUrl: String,
        templateId: Int,
        callback: ResultCallback<VideoTemplateAuditEntity>
    ) {
        Logger.debug(
            logTag,
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + videoUrl
                    + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + templateId
        )
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            // Android's JSONObject keeps insertion order, so the serialized body lists keys in the
            // order they are put below.
            putText(
                mediaType,
                JSONObject().apply {
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), videoUrl)
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), templateId)
                }.toString()
            )
        }
        client.enqueue(builder, VideoTemplateAuditCallback(callback))
    }

    /**
     * Posts goodsId and payMethod as JSON; createOrder posts templateId and payMethodId to its own
     * path and shares OrderBuyCallback, so both deliver an OrderBuyEntity through the same wrapper
     * class.
     */
    fun buyOrder(goodsId: Int, payMethod: Int, callback: ResultCallback<OrderBuyEntity>) {
        Logger.debug(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()))

        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            putText(
                mediaType,
                JSONObject().apply {
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), goodsId)
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), payMethod)
                }.toString()
            )
        }
        client.enqueue(builder, OrderBuyCallback(callback))
    }

    /**
     * Looks up an order by its string id through appendString; an empty orderId is sent as given,
     * since nothing here checks it.
     */
    fun getOrder(orderId: String, callback: ResultCallback<OrderGetEntity>) {
        Logger.debug(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + orderId)
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            appendString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), orderId)
        }
        client.enqueue(builder, OrderGetCallback(callback))
    }

    /**
     * Posts status, templateId and isLoading as JSON; isLoading defaults to false, so callers that
     * omit it still send the key, with the value false.
     */
    fun reportStatus(
        status: String,
        templateId: Int,
        callback: ResultCallback<Int>,
        isLoading: Boolean = false
    ) {
        Logger.debug(
            logTag,
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + status +
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) + templateId
        )
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            // Builder tag from status and templateId joined by a colon, e.g. status "done" and
            // templateId 12 give "done:12"; two reports with the same pair get the same tag.
            tag = "$status:$templateId"
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            putText(mediaType, JSONObject().apply {
                put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), status)
                put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), templateId)
                put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), isLoading)
            }.toString())
        }
        // MergeJobCallback with a ResultCallback<Int> is shared by reportStatus, submitRecord and
        // requestMergeFace, so all three hand the caller an Int.
        client.enqueue(builder, MergeJobCallback(callback))
    }

    /**
     * Posts the template id, width, height, URL and cover of a recorded video as one JSON object;
     * the log line carries only videoUrl and templateId.
     */
    fun submitRecord(
        templateId: Int,
        videoUrl: String,
        videoWidth: Int,
        videoHeight: Int,
        videoCover: String,
        callback: ResultCallback<Int>
    ) {
        Logger.debug(
            logTag,
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + videoUrl
                    + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + templateId
        )
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            putText(
                mediaType,
                JSONObject().apply {
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), templateId)
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), videoWidth)
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), videoHeight)
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), videoUrl)
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), videoCover)
                }.toString())
        }
        client.enqueue(builder, MergeJobCallback(callback))
    }

    /**
     * Enqueues a login request with no request data; callback may be null, which is what
     * refreshUserInfo passes, and NullableLoginCallback is built with whatever value arrives.
     */
    fun getUserLogin(callback: ResultCallback<LoginEntity>? = null) {
        Logger.debug(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }
        client.enqueue(
            builder,
            NullableLoginCallback(callback)
        )
    }

    // Synchronous login request; returns null on any failure
    fun postLogin(): LoginEntity? {
        // execute() below blocks the calling thread until a response or an error, so this must run
        // off Android's main thread; called there, the NetworkOnMainThreadException is caught and
        // turned into null.
        return try {
            val tag = logTag
            Logger.debug(tag, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            // The body is the shared infoJson serialized at call time, so it also holds any keys
            // loginWithCredentials has put into that object earlier in the process.
            val body =
                infoJson.toString().encodeUtf8().toRequestBody(mediaType.toMediaType())
            val request = Request.Builder().apply {
                url(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                post(body)
                // Two headers: a fixed decoded name/value pair, and one whose value is the Base64
                // form of UserDataManager.coverUrl, read when this call runs.
                addHeader(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    StringDecoder.decode(byteArrayOf(), byteArrayOf())
                )
                addHeader(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    Base64Util.encodeBase64(
                        UserDataManager.coverUrl
                    )
                )
            }.build()
            // A new OkHttpClient with HeaderInterceptor then HostSwitchInterceptor is built for
            // each call and uses OkHttp's default timeouts; interceptors run in the order they are
            // added.
            val response =
                OkHttpClient.Builder()
                    .addInterceptor(HeaderInterceptor())
                    .addInterceptor(HostSwitchInterceptor())
                    .build().newCall(request).execute()
            // The HTTP status is not checked: whatever body arrives is read in full, and a missing
            // body becomes an empty string.
            val result = response.body?.string() ?: ""
            Logger.info(
                tag,
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + request.url
                        + StringDecoder.decode(byteArrayOf(), byteArrayOf())
                        + com.blankj.utilcode.util.JsonUtils.formatJson(result)
            )
            // Gson returns null for an empty string, so an empty body yields null without an
            // exception; malformed JSON throws JsonSyntaxException, which the catch below also
            // maps to null.
            GsonHolder.getGson().fromJson(result, LoginEntity::class.java).also {
                Logger.debug(tag, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + it)
            }
        } catch (e: Exception) {
            // Any exception, whether IO error, timeout or parse failure, is logged with its
            // message and the function returns null, so callers must treat null as failure.
            Logger.error(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + e.message)
            null
        }
    }

    /**
     * Fetches one audit result by templateId through appendInt, handled by MagicFaceAuditCallback;
     * getMagicFaceMultiAudit is the variant taking a string of ids with its own callback class.
     */
    fun getMagicFaceAudit(templateId: Int, callback: ResultCallback<MagicFaceAuditResultEntity>) {
        Logger.debug(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + templateId)
        HttpClientManager.getInstance().enqueue(
            HttpRequestBuilder().apply {
                remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                appendInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), templateId)
            },
            MagicFaceAuditCallback(callback)
        )
    }

    /**
     * The Int named success is logged after the decoded prefix and sent through appendInt;
     * MergeResultCallback wraps the caller's ResultCallback<WorkModel>.
     */
    fun getWorkDetail(success: Int, callback: ResultCallback<WorkModel>) {
        val prefix = StringDecoder.decode(byteArrayOf(), byteArrayOf())

        Logger.debug(logTag, prefix + success)
        val mLuna = HttpClientManager.getInstance()
        val mLuna1 = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            appendInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), success)
        }
        mLuna.enqueue(mLuna1, MergeResultCallback(callback))
    }

    /**
     * ids travels as one string through appendString, so joining several ids into it is left to
     * the caller.
     */
    fun getMagicFaceMultiAudit(ids: String, callback: ResultCallback<MagicFaceMultiAuditResultEntity>) {
        Logger.debug(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + ids)
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            appendString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), ids)
        }
        client.enqueue(builder, MagicFaceAuditCallback2(callback))
    }

    /**
     * Posts the phone Base64-encoded together with type; sendVerifyCode and bindAccount put their
     * phone value without encoding, so the encoding differs per method.
     */
    fun submitUserAction(phone: String, type: Int, callback: ResultCallback<BaseEntity>) {
        Logger.debug(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + phone)
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            putText(
                mediaType,
                JSONObject().apply {
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), Base64Util.encodeBase64(phone))
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), type)
                }.toString()
            )
        }
        client.enqueue(
            builder,
            BaseEntityForwardCallback(callback)
        )
    }

    /**
     * Posts a fixed decoded key/value pair plus the raw phone; BaseEntityForwardCallback is shared
     * with submitUserAction.
     */
    fun sendVerifyCode(phone: String, callback: ResultCallback<BaseEntity>) {
        Logger.debug(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + phone)
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            putText(
                mediaType,
                JSONObject().apply {
                    put(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        StringDecoder.decode(byteArrayOf(), byteArrayOf())
                    )
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), phone)
                }.toString()
            )
        }
        client.enqueue(
            builder, BaseEntityForwardCallback(callback)
        )
    }

    /**
     * useV2 chooses which of two path suffixes remove receives; from and level are appended the
     * same way on both branches and the reply goes to CoinSendForwardCallback.
     */
    fun sendCoin(
        from: Int,
        level: Int,
        useV2: Boolean,
        callback: ResultCallback<CoinSendEntity>
    ) {
        Logger.debug(
            logTag,
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + from
                    + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + level
        )
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            if (useV2) {
                remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            } else {
                remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            }
            appendInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), from)
            appendInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), level)
        }
        client.enqueue(
            builder,
            CoinSendForwardCallback(callback)
        )
    }

    /**
     * Posts version and videoUrl, both strings, as a JSON body; UploadVideoResultForwardCallback
     * wraps the caller's callback.
     */
    fun submitVideoUpload(
        version: String,
        videoUrl: String,
        callback: ResultCallback<UploadVideoResultEntity>
    ) {
        Logger.debug(
            logTag,
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + videoUrl
                    + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + version
        )
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            putText(
                mediaType,
                JSONObject().apply {
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), version)
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), videoUrl)
                }.toString()
            )
        }
        client.enqueue(
            builder,
            UploadVideoResultForwardCallback(callback)
        )
    }

    /**
     * Login that sends a name, login type and password on top of infoJson's device fields;
     * LoginSaveCallback wraps the caller's callback.
     */
    fun loginWithCredentials(
        systemapName: String, loginType: Int, password: String, callback: ResultCallback<LoginEntity>
    ) {
        Logger.debug(
            logTag,
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + systemapName
        )
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            val rawBody =
                infoJson.apply {
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), Base64Util.encodeBase64(systemapName))
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), loginType)
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), password)
                }.toString()
            putText(mediaType, rawBody)
        }
        client.enqueue(
            builder, LoginSaveCallback(callback)
        )
    }

    /**
     * Posts only the Base64-encoded userName; the log line does not include it.
     */
    fun checkCanAssociate(userName: String, callback: ResultCallback<CanAssociateEntity>) {
        Logger.debug(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            putText(
                mediaType,
                JSONObject().apply {
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), Base64Util.encodeBase64(userName))
                }.toString()
            )
        }
        client.enqueue(
            builder,
            CanAssociateCallback(callback)
        )
    }

    @Throws(JSONException::class)
    fun postUserAction(type: Int, callback: ResultCallback<BaseEntity>) {
        Logger.debug(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            putText(
                mediaType,
                JSONObject().apply {
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), type)
                }.toString()
            )
        }
        client.enqueue(
            builder,
            BaseEntityCallback(callback)
        )
    }

    /**
     * callback defaults to null so syncInitialData can start the check without a listener;
     * VersionSaveCallback receives whatever value is passed.
     */
    fun checkVersion(callback: ResultCallback<VersionModel>? = null) {
        Logger.debug(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            putText(
                mediaType,
                JSONObject().apply {
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), AppConstants.versionCode)
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), AppConstants.versionName)
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), UserDataManager.userName)
                    // Channel value is originChannel when non-empty, else userName; e.g. an empty
                    // originChannel with userName "u1" sends "u1" both here and under the
                    // preceding key.
                    put(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        if (AppConstants.originChannel.isNotEmpty()) AppConstants.originChannel else UserDataManager.userName
                    )
                }.toString()
            )
        }
        client.enqueue(
            builder,
            VersionSaveCallback(callback)
        )
    }


    /**
     * Looks up a coin order by string id through appendString; CoinOrderGetCallback wraps the
     * caller's callback.
     */
    fun getCoinOrder(coinOrderId: String, callback: ResultCallback<CoinOrderGetEntity>) {
        Logger.debug(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + coinOrderId)
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            appendString(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                coinOrderId
            )
        }
        client.enqueue(
            builder,
            CoinOrderGetCallback(callback)
        )
    }

    /**
     * Same shape as buyOrder but keyed by templateId and payMethodId on its own path.
     */
    fun createOrder(templateId: Int, payMethodId: Int, callback: ResultCallback<OrderBuyEntity>) {
        Logger.debug(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            putText(
                mediaType,
                JSONObject().apply {
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), templateId)
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), payMethodId)
                }.toString()
            )
        }
        client.enqueue(
            builder,
            OrderBuyCallback(callback)
        )
    }

    /**
     * isPost chooses between two path suffixes with the same JSON body holding only templateId.
     * Because the defaulted isPost comes before callback, callers that omit isPost must pass
     * callback by name. The callback here is an HttpCallback, unlike the ResultCallback most
     * methods take.
     */
    fun collectTemplate(templateId: Int, isPost: Boolean = true, callback: HttpCallback<BaseEntity>) {
        Logger.debug(
            logTag,
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + templateId
                    + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + isPost
        )
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            if (isPost) {
                remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            } else {
                remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            }
            putText(
                mediaType,
                JSONObject().apply {
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), templateId)
                }.toString()
            )
        }
        client.enqueue(
            builder,
            BaseEntityRelayCallback(callback)
        )
    }

    /**
     * Posts templateId alone and shares BaseEntityRelayCallback with collectTemplate, although
     * this method takes a ResultCallback.
     */
    fun updateWorkStatus(templateId: Int, callback: ResultCallback<BaseEntity>) {
        Logger.debug(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + templateId)
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            putText(
                mediaType,
                JSONObject().apply {
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), templateId)
                }.toString()
            )
        }
        client.enqueue(
            builder,
            BaseEntityRelayCallback(callback)
        )
    }

    /**
     * Posts phone and captcha without encoding; the log line carries neither value.
     */
    fun bindAccount(phone: String, captcha: String, callback: ResultCallback<BaseEntity>) {
        Logger.debug(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            putText(
                mediaType,
                JSONObject().apply {
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), phone)
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), captcha)
                }.toString()
            )
        }
        client.enqueue(
            builder,
            BaseEntityDelegateCallback(callback)
        )
    }

    /**
     * templateId is a String here, so the JSON body carries a quoted string where the methods
     * taking an Int templateId send a number.
     */
    fun removeItem(templateId: String, callback: ResultCallback<BaseEntity>) {
        Logger.debug(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + templateId)
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            putText(
                mediaType,
                JSONObject().apply {
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), templateId)
                }.toString()
            )
        }
        client.enqueue(
            builder,
            BaseEntityDelegateCallback(callback)
        )
    }

    /**
     * Path-only request; CoinActivityConfigCallback wraps the caller's callback.
     */
    fun getCoinActivityConfig(callback: ResultCallback<CoinActivityConfigEntity>) {
        Logger.debug(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }
        client.enqueue(
            builder,
            CoinActivityConfigCallback(callback)
        )
    }

    /**
     * Two-value page request (type, page) with no limit; VideoTemplateCallback handles it, unlike
     * getVideoTemplateList.
     */
    fun getVideoTemplatePage(type: Int, page: Int, callback: ResultCallback<VideoTemplateEntity>) {
        Logger.debug(
            logTag,
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + type
                    + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + page
        )
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            appendInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), type)
            appendInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), page)
        }
        client.enqueue(
            builder, VideoTemplateCallback(callback)
        )
    }

    /**
     * Path-only request whose reply is handled by MagicFaceNavigationCallback.
     */
    fun getMagicFaceList(callback: ResultCallback<MagicFaceNavigationEntity>) {
        Logger.debug(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        HttpClientManager.getInstance().enqueue(
            HttpRequestBuilder().apply {
                remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            },
            MagicFaceNavigationCallback(callback)
        )
    }

    /**
     * Posts phone and clientId without encoding; the log prints clientId first while the body puts
     * phone first.
     */
    fun bindGeTuiPhone(phone: String, clientId: String, callback: ResultCallback<GeTuiPhoneEntity>) {
        Logger.debug(
            logTag,
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + clientId
                    + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + phone
        )
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            putText(
                mediaType,
                JSONObject().apply {
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), phone)
                    put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), clientId)
                }.toString()
            )
        }
        client.enqueue(
            builder,
            GeTuiPhoneCallback(callback)
        )
    }

    // Without a forced refresh, skips the request if the last fetch was under five minutes ago
    fun loadHomeBanner(
        type: Int,
        page: Int,
        mode: Boolean = true,
        banners: MutableList<HomeBannerEntity.Data.BannerList> = arrayListOf()
    ) {
        // mode true, the default, skips the throttle; only mode false reads the stored time.
        if (!mode) {
            // A missing entry reads as 0, so the first throttled call always goes ahead.
            val lastTime = MmkvStore.getLong(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()), 0L
            )
            // 5 * 60000 ms is five minutes; e.g. a stored 1,000,000 and a current 1,200,000 give
            // 200,000 < 300,000, so the call returns without a request. A stored time later than
            // the current clock gives a negative difference and also returns.
            if (System.currentTimeMillis() - lastTime < 5 * 60000L) {
                Logger.debug(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                return
            }
        }
        Logger.debug(
            logTag,
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + type
                    + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + page
        )
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            appendInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), type)
            appendInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), page)
        }

        // HomeBannerCallback gets the list, type, page and mode; the default banners argument is a
        // new ArrayList on each call that omits it, since Kotlin evaluates default values per
        // call.
        client.enqueue(
            builder,
            HomeBannerCallback(
                banners,
                type,
                page,
                mode
            )
        )
    }


    /**
     * Paged resource list for one template; templateId, page and limit are appended as integers in
     * that order.
     */
    fun getMagicFaceResource(templateId: Int, page: Int, limit: Int, callback: ResultCallback<MagicFaceResourceEntity>) {
        Logger.debug(
            logTag,
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + templateId
                    + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + page
                    + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + limit
        )
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            appendInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), templateId)
            appendInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), page)
            appendInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), limit)
        }
        client.enqueue(
            builder, MagicFaceResourceCallback(callback)
        )
    }

    /**
     * Takes no callback from the caller: the reply is handled only by MakingJobCallback, built
     * with no arguments.
     */
    fun getServerConfig() {
        Logger.debug(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }
        client.enqueue(
            builder, MakingJobCallback()
        )
    }

    /**
     * Like getServerConfig, path-only and with no caller callback; MemberTemplateCallback handles
     * the reply alone.
     */
    fun getMemberTemplate() {
        Logger.debug(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }
        client.enqueue(
            builder, MemberTemplateCallback()
        )
    }

    /**
     * Path-only request with no caller callback; GetPayConfigCallback handles the reply alone.
     */
    fun getPayConfig() {
        Logger.debug(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        HttpClientManager.getInstance().enqueue(HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        },
            GetPayConfigCallback()
        )
    }

    // Synchronous preload request with short timeouts; returns null on any failure
    val preload: PreloadEntity? get() {
        val tag = logTag
        Logger.debug(tag, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        // As a property getter, each read of preload runs a new blocking request, so callers
        // should read it once and keep the result.
        return try {
            val request = Request.Builder().apply {
                url(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                get()
                addHeader(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    StringDecoder.decode(byteArrayOf(), byteArrayOf())
                )
            }.build()
            // Connect, read and write timeouts are 3 seconds each, so a slow server makes this
            // return null after about that long per phase instead of OkHttp's 10-second defaults.
            val response =
                OkHttpClient.Builder().connectTimeout(3, TimeUnit.SECONDS)
                    .readTimeout(3, TimeUnit.SECONDS).writeTimeout(3, TimeUnit.SECONDS)
                    .addInterceptor(HeaderInterceptor())
                    .addInterceptor(HostSwitchInterceptor())
                    .build().newCall(request).execute()
            // Reading and parsing follow postLogin: status ignored, an empty body parses to null,
            // and any exception is logged and returned as null.
            val result = response.body?.string() ?: ""
            Logger.info(
                tag,
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + request.url
                        + StringDecoder.decode(byteArrayOf(), byteArrayOf())
                        + com.blankj.utilcode.util.JsonUtils.formatJson(result)
            )
            GsonHolder.getGson().fromJson(result, PreloadEntity::class.java).also {
                Logger.debug(tag, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + it)
            }
        } catch (e: Exception) {
            Logger.error(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + e.message)
            null
        }
    }

    // Without a forced refresh, posts a cached-result event instead of requesting within five minutes
    fun getTagList(
        pageNum: Int,
        pageSize: Int,
        mode: Boolean = true,
        tagList: MutableList<TagEntity.Data.TagList> = arrayListOf()
    ) {
        // As in loadHomeBanner, only mode false is throttled, against a stored time that defaults
        // to 0.
        if (!mode) {
            val lastTime = MmkvStore.getLong(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 0L)
            if (System.currentTimeMillis() - lastTime < 5 * 60000L) {
                // Before the early return, posts a NamedCode with code 0 to EventHolder.callback,
                // so a listener on that event hears back even though no request is sent;
                // loadHomeBanner's early return posts nothing.
                EventHolder.callback.postValue(NamedCode(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 0))
                Logger.debug(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                return
            }
        }
        Logger.debug(
            logTag,
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + pageNum
                    + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + pageSize
        )

        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            appendInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), pageNum)
            appendInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), pageSize)
        }
        // GetTagCallback takes pageNum, tagList, pageSize, mode in that order, which differs from
        // this method's parameter order; swapping pageNum and pageSize would still compile since
        // both are Int.
        client.enqueue(builder, GetTagCallback(pageNum, tagList, pageSize, mode))
    }

    /**
     * Calls getUserLogin with no callback, so the login reply reaches only NullableLoginCallback.
     */
    fun refreshUserInfo() {
        getUserLogin()
    }

    /**
     * Posts templateId, uploadUrl, musicId, itemId and categorySwapParts as one JSON object;
     * categorySwapParts goes in as the caller's string without being parsed.
     */
    fun requestMergeFace(
        templateId: Int,
        uploadUrl: String,
        musicId: Int,
        itemId: Int,
        categorySwapParts: String,
        callback: ResultCallback<Int>
    ) {
        Logger.debug(
            logTag,
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + templateId
                    + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + uploadUrl
        )
        val client = HttpClientManager.getInstance()
        val builder = HttpRequestBuilder().apply {
            remove(UrlConstants.baseHost + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            putText(mediaType, JSONObject().apply {
                put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), templateId)
                put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), uploadUrl)
                put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), musicId)
                put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), itemId)
                put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), categorySwapParts)
            }.toString())
        }
        client.enqueue(builder, MergeJobCallback(callback))
    }

    // Home's start-up sync: version info for VersionViewModel
    fun syncInitialData() {
        // checkVersion with no callback, so only VersionSaveCallback handles the reply.
        checkVersion()
    }

    // Home's on-resume refresh of the tag tabs and the banners (throttled unless mode is true)
    fun requestWorkList(pageNum: Int, pageSize: Int, mode: Boolean = true) = getTagList(pageNum, pageSize, mode)

    /**
     * Delegates to loadHomeBanner with a fresh banner list; passing mode false turns on the
     * five-minute throttle.
     */
    fun requestRecordList(type: Int, page: Int, mode: Boolean = true) = loadHomeBanner(type, page, mode)

    // Start-up preload of the first page of tags and banners
    fun preloadVideoTemplates(pageNum: Int, pageSize: Int) = getTagList(pageNum, pageSize)

    /**
     * Delegates to loadHomeBanner with mode left at true, so it always sends a request and never
     * reads the stored time.
     */
    fun preloadMagicFaces(type: Int, page: Int) = loadHomeBanner(type, page)
}
