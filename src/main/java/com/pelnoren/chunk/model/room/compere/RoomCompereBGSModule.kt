/*
 * Supplies a user's host sound-effect configuration to RoomCompereBGSModuleCallback, either from a
 * per-user JSON cache file or from a GET to "/api/user/sound/effects". Companion entry points get
 * an instance from createInstance, which reuses the instance whose network request is in flight,
 * or builds a new one. Cache reads run as background Tasks through _handler, and their results
 * come back as UI Tasks carrying the callback and a CompereBGSResponseEntity. While a request is
 * in flight, callbacks queue in that instance's _waitingCallbacks and are drained on success or
 * failure. Parsed JSON is written to the cache before the response entity is built.
 */
package com.pelnoren.chunk.model.room.compere

import android.content.Context
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.pelnoren.party.R
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.FileReader
import java.io.FileWriter
import java.util.concurrent.LinkedBlockingQueue
import kotlin.jvm.JvmStatic
import org.json.JSONObject

class RoomCompereBGSModule private constructor() {

    /**
     * Passed into every CompereBGSResponseEntity built here; nothing in this class changes it, so
     * it stays 0.
     */
    private var _favoritesCategoryClassifyId: Int = 0 // 我的收藏分类标志，默认为零
    private val _favoritesNameStringResId = R.string.room_compere_bgs_favorites // 我的收藏标签字符串资源 ID
    /**
     * Overwritten by each requestRoomCompereBGSByUserId call, even one that returns early; the
     * cache-miss fallback reuses whatever value it holds.
     */
    private var roomType = "room" //用来区分是普通唱歌房还是1v1唱歌

    private val _generator: RoomCompereBGSFileGenerator
    private val _handler: ITaskHandler
    /**
     * Message codes for _handler: 1 and 2 are background cache reads, 3 and 4 are UI-thread
     * deliveries of their results.
     */
    private val _taskIdRead: Int = 1
    private val _taskIdReadWithoutFailed: Int = 2

    private val _taskIdCallback: Int = 3
    private val _taskIdCallbackWaiting: Int = 4

    /**
     * Callbacks waiting for this instance's network request. Callers offer to it from their own
     * threads and the request callbacks drain it, so a LinkedBlockingQueue is used.
     */
    private val _waitingCallbacks = LinkedBlockingQueue<RoomCompereBGSModuleCallback>()

    interface RoomCompereBGSModuleCallback {

        /**
         * 请求主持人音效模块 API 成功回调
         *
         * @param fromNetwork 请求是否来自网络
         * @param response    返回的数据
         */
        fun onRequestRoomCompereBGSSucceed(fromNetwork: Boolean, response: CompereBGSResponseEntity)

        /**
         * 请求主持人音效模块 API 失败回调
         *
         * @param errno  错误码
         * @param errMsg 错误信息
         */
        fun onRequestRoomCompereBGSFailed(errno: Int, errMsg: String?)
    }

    /**
     * Building the generator does folder IO, so every createInstance that makes a new module pays
     * that cost on the calling thread.
     */
    init {
        val context = BaseApplication.getContext()
        _generator = if (context != null) RoomCompereBGSFileGenerator(context) else RoomCompereBGSFileGenerator()
        _handler = object : ITaskHandler {
            override fun handler(task: Task?, msg: Int, args: Array<Any>?) {
                // A plain read always posts a delivery Task, even when the cache is missing or
                // unparsable. The UI step turns a null or incomplete entity into a failure.
                if (msg == _taskIdRead) {
                    if (args != null) {
                        // Args must be exactly [userId, callback]; any other shape is dropped and
                        // the callback never hears back.
                        if (args.size == 2) {
                            if (args[0] is Int) {
                                if (args[1] is RoomCompereBGSModuleCallback) {
                                    val userId = args[0] as Int
                                    val callback = args[1] as RoomCompereBGSModuleCallback
                                    val data = readUserEffects(userId)
                                    Task(_taskIdCallback, this, callback, CompereBGSResponseEntity(_generator, _favoritesCategoryClassifyId, _favoritesNameStringResId, data)).postToUI()
                                }
                            }
                        }
                    }
                } else if (msg == _taskIdReadWithoutFailed) {
                    if (args != null) {
                        if (args.size == 2) {
                            if (args[0] is Int) {
                                if (args[1] is RoomCompereBGSModuleCallback) {
                                    val userId = args[0] as Int
                                    val callback = args[1] as RoomCompereBGSModuleCallback
                                    val data = readUserEffects(userId)
                                    // Posts only for a usable cache. With no cache, nothing is
                                    // reported, since the callback is already queued for the
                                    // network result.
                                    if (data != null) {
                                        val responseEntity = CompereBGSResponseEntity(_generator, _favoritesCategoryClassifyId, _favoritesNameStringResId, data)
                                        if (responseEntity.assertSelfNonNull()) {
                                            Task(_taskIdCallbackWaiting, this, callback, responseEntity).postToUI()
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (msg == _taskIdCallback) {
                    if (args != null && args.isNotEmpty()) {
                        if (args[0] is RoomCompereBGSModuleCallback) {
                            val callback = args[0] as RoomCompereBGSModuleCallback
                            val data = args[1]
                            if (data is CompereBGSResponseEntity) {
                                if (data.assertSelfNonNull()) {
                                    // The return skips the failure call below; reaching that call
                                    // means the entity was missing or failed assertSelfNonNull,
                                    // reported as errno -1 with an empty message.
                                    callback.onRequestRoomCompereBGSSucceed(false, data)
                                    return
                                }
                            }

                            callback.onRequestRoomCompereBGSFailed(-1, "")
                        }
                    }
                } else if (msg == _taskIdCallbackWaiting) {
                    if (args != null && args.isNotEmpty()) {
                        if (args[0] is RoomCompereBGSModuleCallback) {
                            val callback = args[0] as RoomCompereBGSModuleCallback
                            val data = args[1]
                            if (data is CompereBGSResponseEntity) {
                                if (data.assertSelfNonNull()) {
                                    for (cb in _waitingCallbacks) {
                                        if (cb == callback) {
                                            callback.onRequestRoomCompereBGSSucceed(false, data)
                                            return
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Cache only. When this instance owns the in-flight request, the callback also waits for the
     * network and a missing cache stays silent. Otherwise a missing cache is reported as a failure
     * and no request is started.
     */
    private fun provideCompereBGSByUserId(userId: Int, callback: RoomCompereBGSModuleCallback) {
        if (requestingInstance == this) {
            _waitingCallbacks.offer(callback)
            Task(_taskIdReadWithoutFailed, _handler, userId, callback).postToBackground()
        } else {
            Task(_taskIdRead, _handler, userId, callback).postToBackground()
        }
    }

    /**
     * Joins an in-flight request without reading the cache. Otherwise it reads the cache and falls
     * back to the network only when that read reports failure.
     */
    private fun provideCompereBGSEitherCacheOrNetworkByUserId(context: Context, userId: Int, callback: RoomCompereBGSModuleCallback) {
        if (requestingInstance == this) {
            _waitingCallbacks.offer(callback)
        } else {
            Task(_taskIdRead, _handler, userId, object : RoomCompereBGSModuleCallback {
                override fun onRequestRoomCompereBGSSucceed(fromNetwork: Boolean, response: CompereBGSResponseEntity) {
                    callback.onRequestRoomCompereBGSSucceed(fromNetwork, response)
                }

                override fun onRequestRoomCompereBGSFailed(errno: Int, errMsg: String?) {
                    val requesting = requestingInstance
                    // Another instance may have started a request since the read was posted; the
                    // callback joins that queue instead of starting a second request.
                    if (requesting != null && requesting != this@RoomCompereBGSModule) {
                        requesting._waitingCallbacks.offer(callback)
                        return
                    }
                    // Queued before the request starts, so the success or failure drain includes
                    // it.
                    _waitingCallbacks.offer(callback)
                    requestRoomCompereBGSByUserId(context, userId, roomType)
                }
            }).postToBackground()
        }
    }

    /**
     * A single network request at a time across all instances, gated by the companion's
     * requestingInstance; later calls return early and rely on the queue.
     */
    private fun requestRoomCompereBGSByUserId(context: Context, userId: Int, roomType: String) {
        this.roomType = roomType
        if (requestingInstance != null) {
            return
        }

        // Set before enqueue, so callers arriving during the request find this instance and queue
        // on it.
        requestingInstance = this@RoomCompereBGSModule
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<CompereBGSResponseEntity>() {
            override fun onRequestSuccess(response: CompereBGSResponseEntity) {
                // Cleared only if still owned by this instance, so another instance's request is
                // left untouched.
                if (requestingInstance == this@RoomCompereBGSModule) {
                    requestingInstance = null
                }

                // Draining with poll also serves callbacks offered during the loop. Each receives
                // the same response object with fromNetwork true.
                var callback: RoomCompereBGSModuleCallback? = _waitingCallbacks.poll()
                while (callback != null) {
                    callback.onRequestRoomCompereBGSSucceed(true, response)
                    callback = _waitingCallbacks.poll()
                }
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                if (requestingInstance == this@RoomCompereBGSModule) {
                    requestingInstance = null
                }

                // Each queued callback gets the server errno and message once, and is removed as
                // it is notified.
                val it = _waitingCallbacks.iterator()
                while (it.hasNext()) {
                    val callback = it.next()
                    callback.onRequestRoomCompereBGSFailed(errno, errMsg)
                    it.remove()
                }
            }

            // Raw JSON is cached before the entity is built. A null object skips the save but
            // still produces an entity, which later checks may reject.
            override fun onParseData(jsonObject: JSONObject?): CompereBGSResponseEntity {
                if (jsonObject != null) {
                    saveUserEffects(userId, jsonObject)
                }

                return CompereBGSResponseEntity(_generator, _favoritesCategoryClassifyId, _favoritesNameStringResId, jsonObject)
            }
        })
                .interfaceName("/api/user/sound/effects")
                .httpMethodEnum(HttpMethodEnum.GET)
                .isShowToast(false)
                .param("roomType", roomType)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }

    /**
     * Lines are joined without separators, which JSON parsing tolerates. Any IO or parse exception
     * returns null, the same as a missing file.
     */
    private fun readUserEffects(userId: Int): JSONObject? {
        val file = _generator.generateUserEffectsFile(userId)
        if (file.exists()) {
            var reader: BufferedReader? = null
            val builder = StringBuilder()
            try {
                reader = BufferedReader(FileReader(file))
                var line: String? = reader.readLine()
                while (line != null) {
                    builder.append(line)
                    line = reader.readLine()
                }

                return JSONObject(builder.toString())
            } catch (e: Exception) {
                // do nothing.
            } finally {
                _generator.silenceClose(reader)
            }
        }

        return null
    }

    /**
     * checkFileAvailable creates the file and its folders first. FileWriter then replaces any old
     * content, and write errors are swallowed.
     */
    private fun saveUserEffects(userId: Int, json: JSONObject) {
        val file = _generator.generateUserEffectsFile(userId)
        if (_generator.checkFileAvailable(file)) {

            var writer: BufferedWriter? = null
            try {
                writer = BufferedWriter(FileWriter(file))
                writer.write(json.toString())
                writer.flush()
            } catch (e: Exception) {
                // do nothing
            } finally {
                _generator.silenceClose(writer)
            }
        }
    }

    companion object {

        /**
         * Shared by all instances; non-null only while a network request is in flight.
         */
        private var requestingInstance: RoomCompereBGSModule? = null

        private const val singingRoomType = "room" // 普通唱歌房
        private const val singingChatRoomType = "chatRoom" // 1v1唱歌

        /**
         * Returning the in-flight instance routes new callers into its queue; otherwise a fresh
         * module, with fresh folder IO, is built per call.
         */
        private fun createInstance(): RoomCompereBGSModule {
            requestingInstance?.let {
                return it
            }
            return RoomCompereBGSModule()
        }

        @JvmStatic
        fun provideCompereBGS(userId: Int, callback: RoomCompereBGSModuleCallback) {
            val instance = createInstance()
            instance.provideCompereBGSByUserId(userId, callback)
        }

        @JvmStatic
        fun provideCompereBGSEitherCacheOrNetwork(context: Context, userId: Int, callback: RoomCompereBGSModuleCallback) {
            val instance = createInstance()
            instance.provideCompereBGSEitherCacheOrNetworkByUserId(context, userId, callback)
        }

        /**
         * Fire-and-forget refresh of the cache for a normal singing room, with no callback. If a
         * request is already in flight, only its roomType field changes.
         */
        @JvmStatic
        fun syncRoomCompereBGS(context: Context, userId: Int) {
            createInstance().requestRoomCompereBGSByUserId(context, userId, singingRoomType)
        }

        @JvmStatic
        fun syncRoomCompereBGSByVoiceChatRoom(context: Context, userId: Int) {
            createInstance().requestRoomCompereBGSByUserId(context, userId, singingChatRoomType)
        }

        /**
         * Writes the given JSON straight into the user's cache file on the calling thread, without
         * any request.
         */
        fun syncRoomCompereBGSWhileUpdateCollect(userId: Int, json: JSONObject) {
            createInstance().saveUserEffects(userId, json)
        }
    }
}
