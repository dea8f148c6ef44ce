/*
 * Uploads a local file to OBS object storage in two asynchronous steps. requestUploadParams
 * fetches the bucket, endpoints, file name and encrypted credentials from the server; uploadToObs
 * then decrypts the credentials and stores the file. uploadFile chains the two steps and gives the
 * caller either the URL of the stored object or null, with a toast on each failure. The OBS step
 * runs inside Executors.executeWork and calls back from there.
 */
package com.lanlatec.app.util

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.ttmj.network.ResultCallback
import com.lanlatec.ttmj.network.entity.UploadParamEntity
import com.obs.services.ObsClient
import com.obs.services.ObsConfiguration
import com.obs.services.exception.ObsException
import java.io.File

object UploadUtil {

    private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())

    /**
     * extName is appended directly to the object key given by the server; the default empty string
     * leaves the key unchanged.
     */
    fun uploadFile(filePath: String, extName: String = "", callback: (String?) -> Unit) {
        requestUploadParams { p ->
            if (p == null) {
                // Missing upload parameters end the flow here, so the OBS step is never reached.
                callback(null)
                ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                return@requestUploadParams
            }
            uploadToObs(filePath, extName, p) { filename ->
                if (filename == null) {
                    callback(null)
                    ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    return@uploadToObs
                }
                // On success the URL is logged and then handed to the caller.
                Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + filename)
                callback(filename)}
        }
    }

    /**
     * 获取上传信息
     */
    private fun requestUploadParams(callback: (UploadParamEntity.Data?) -> Unit) {
        // On a server error the server's tip text is shown and null is reported; on success the
        // entity's data is passed on as it is.
        HttpNetworkManager.getUploadParam(object : ResultCallback<UploadParamEntity> {
            override fun onError(errNo: Int, tips: String, errData: UploadParamEntity?) {
                ToastUtil.showToast(tips)
                callback(null)
            }

            override fun onSuccess(entity: UploadParamEntity) {
                callback(entity.data)
            }
        })
    }

    /**
     * 上传文件到OBS
     *
     * @param filePath   文件路径
     * @param params     oss文件参数
     * @param callback    上传后回调
     */
    private fun uploadToObs(filePath: String, extName: String, params: UploadParamEntity.Data, callback: (String?) -> Unit) {
        Executors.executeWork {
            var obsClient: ObsClient? = null
            try {
                // The access key, secret key and security token all arrive encrypted, and each is
                // decrypted with params.xxk.
                val ak = AesCipher.decryptWithKey(params.xxa, params.xxk)
                val sk = AesCipher.decryptWithKey(params.xxs, params.xxk)
                val securityToken = AesCipher.decryptWithKey(params.xxst, params.xxk)

                val config = ObsConfiguration()
                // The client connects to handle_endpoint, while the URL returned to the caller is
                // built from params.endpoint.
                config.endPoint = params.handle_endpoint
                obsClient = ObsClient(ak, sk, securityToken, config)
                val objectKey = params.filename
                val file = File(filePath)

                var endpoint = params.endpoint
                // Ensures the endpoint ends with a decoded suffix before the object key is joined
                // to it.
                if (!endpoint.endsWith(StringDecoder.decode(byteArrayOf(), byteArrayOf()))) endpoint += StringDecoder.decode(byteArrayOf(), byteArrayOf())
                // The result is the endpoint plus the key that putObject reports, which is the
                // server's file name followed by extName.
                callback(endpoint + obsClient.putObject(params.bucket, objectKey + extName, file).objectKey)
            } catch (e: Throwable) {
                // Any failure, including decryption or file errors, reports null first and is
                // logged afterwards.
                callback(null)
                Logger.errorWithThrowable(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()), e)
                val ex = (e as? ObsException)
                ex?.let {
                    // One OBS error code gets a fixed message and other OBS errors show the
                    // service's own message; errors that are not OBS errors show no toast here.
                    if (it.errorCode == StringDecoder.decode(byteArrayOf(), byteArrayOf())) {
                        ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                        return@let
                    }
                    ToastUtil.showToast(it.errorMessage)
                }
            } finally {
                // The client is closed only if it was created; a failure before construction
                // leaves it null.
                obsClient?.close()
            }
        }
    }
}
