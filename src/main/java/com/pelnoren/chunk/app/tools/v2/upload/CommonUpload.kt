/*
 * Asks the server for upload information for a list of files in a given scene, passes the server's
 * reply to the inherited startUpload to move the file bytes, and then confirms completion to the
 * server. The constructor builds the request parameters once. start sends them with a POST to
 * /v2/api/common/upload. When the byte upload finishes, onUploadSuccess sends a PUT with the
 * transactionId to the same path, and the caller sees onComplete only after that PUT succeeds.
 */
package com.pelnoren.chunk.app.tools.v2.upload

import android.content.Context

import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.tools.v2.upload.info.CancelTask
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadResultParamEntity
import com.pelnoren.chunk.model.CommonFileInfo
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONArray
import org.json.JSONObject

/**
 * 说明：通用文件上传
 *
 */
class CommonUpload(private var scene: String, private var fileList: List<CommonFileInfo>,
                   val roomId: String? = null, val groupId: String? = null) : Upload() {

    /**
     * Constructor for callers that have no room or group, so neither optional id is added to the
     * request.
     */
    constructor(scene: String, fileList: List<CommonFileInfo>) : this(scene, fileList, null, null)

    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
    annotation class Scene {
        companion object {
            /**
             * 影音房
             */
            const val SCENE_ROOM = "room"

            /**
             * 公会
             */
            const val SCENE_GROUP = "group"

            /**
             * 公会内容
             */
            const val SCENE_GROUP_CONTENT = "groupContent"

            /**
             * 家族封面
             */
            const val SCENE_FAMILY_COVER = "familyCover"

            /**
             * 影音房聊天图片
             */
            const val SCENE_CHAT_ROOM = "chatRoom"

            const val SCENE_SINGER_DUEL = "singerduel"
        }
    }

    /**
     * Request body for the POST in start; it is built once in init and reused by every start call
     * on this instance.
     */
    private val param: HashMap<String, String>

    init {
        param = HashMap(2)
        param["scene"] = scene
        val array = JSONArray()
        var i = 0
        val size = fileList.size
        while (i < size) {
            // Each CommonFileInfo's toString must return JSON object text, or the JSONObject
            // constructor throws JSONException and construction fails. For example, two files give
            // a filesInfo value shaped like [{...},{...}].
            array.put(JSONObject(fileList[i].toString()))
            ++i
        }
        val s = array.toString()
        param["filesInfo"] = s
        // Null or empty ids are left out of the map, so the server receives a roomId or groupId
        // only when it has a value.
        if (null != roomId && roomId.isNotEmpty()) {
            param["roomId"] = roomId
        }
        if (null != groupId && groupId.isNotEmpty()) {
            param["groupId"] = groupId
        }
    }

    /**
     * @param context 上下文
     */
    override fun start(context: Context?, appLogs: V2AppLogs.LogsModule?, callback: FileUploadCallback?): CancelTask {
        val task = CancelTask()
        // Without a context no request can be built. The empty task is returned at once, and
        // onFailed reaches the callback later through Task.postToUI(500), not during this call.
        if (context == null) {
            if (callback != null) {
                Task(0, { _, _, _ ->
                    callback.onFailed()
                }).postToUI(500)
            }
            return task
        }
        val requestCallback = OwnRequest.OwnRequestBuilder(context,
                object : OwnRequest.JsonCallback() {
                    override fun onRequestSuccess(t: JSONObject) {
                        // The whole reply t goes to startUpload together with the same task, so
                        // cancelling the CancelTask returned by start also reaches the byte
                        // upload.
                        callback?.onRequestUploadInfoSuccess()
                        // 具体文件上传，完成后通知服务器
                        startUpload(context, appLogs, t, task, object : FileUploadCallback() {
                            override fun onComplete(resultParamEntity: UploadResultParamEntity) {
                                // Finishing the byte upload is not yet success; the caller's
                                // onComplete waits for the server to confirm in onUploadSuccess.
                                onUploadSuccess(context, resultParamEntity, callback)
                            }

                            override fun onProgress(progress: Float) {
                                callback?.onProgress(progress)
                            }

                            override fun onFailed() {
                                callback?.onFailed()
                            }

                            override fun onCancel() {
                                super.onCancel()
                                callback?.onCancel()
                            }
                        })
                    }

                    // A failed info request reports both onFailed and onUploadFailed, the second
                    // with the server's errno and message.
                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        callback?.onFailed()
                        callback?.onUploadFailed(errno, errMsg)
                    }
                })
                .interfaceName("/v2/api/common/upload")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .paramAll(param)
                .isShowToast(false)
                .buildOwn()
        requestCallback.enqueue()
        return task
    }

    /**
     * 通知服务器上传完成
     */
    internal fun onUploadSuccess(context: Context, resultParamEntity: UploadResultParamEntity, callback: FileUploadCallback?) {
        // Sends a PUT that carries only the transactionId. On success the caller gets the
        // resultParamEntity from the upload rather than the reply body; on failure it gets only
        // onFailed.
        OwnRequest.OwnRequestBuilder(context,
                object : OwnRequest.JsonCallback() {
                    override fun onRequestSuccess(t: JSONObject) {
                        callback?.onComplete(resultParamEntity)
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        callback?.onFailed()
                    }
                })
                .interfaceName("/v2/api/common/upload")
                .httpMethodEnum(HttpMethodEnum.PUT)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("transactionId", resultParamEntity.transactionId)
                .isShowToast(false)
                .buildOwn()
                .enqueue()
    }
}
