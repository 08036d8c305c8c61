/*
 * Uploads one recorded singing audio file in the background and then reports it to the server.
 * start() posts a Task whose handler hashes and sizes the file and passes it to CommonUpload. On
 * completion it sends a POST with the room, play, pipeline, snippet, uploaded URL and score. The
 * local file is deleted whether the upload completes or fails.
 */
package com.pelnoren.chunk.game.singerduel.tools

import android.content.Context
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.tools.v2.upload.CommonUpload
import com.pelnoren.chunk.app.tools.v2.upload.FileUploadCallback
import com.pelnoren.chunk.app.tools.v2.upload.V2AppLogs
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadResultParamEntity
import com.pelnoren.chunk.app.utils.HashUtils
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.model.CommonFileInfo
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import java.io.File
import java.lang.ref.WeakReference
import java.net.URLEncoder

class SingerDuelGameAudioUploadTask internal constructor(context: Context, private val roomId: String?, private val playId: String?, private val pipelineId: Int, private val snippetId: Int, private val audioFile: File, private val score: Int) : ITaskHandler {
    /**
     * Makes start() one-shot: only the first call posts a task, and later calls do nothing.
     */
    private var _hasStarted = false

    /**
     * Held weakly so a pending task does not keep the context alive; if it has been cleared when
     * the handler runs, nothing is uploaded and the file stays on disk.
     */
    private val _contextRef = WeakReference<Context>(context)

    fun start() {
        if(!_hasStarted) {
            _hasStarted = true

            val task = Task(-1, this)
            task.postToBackgroundSerial()
        }
    }

    override fun handler(task: Task, msg: Int, vararg args: Any?) {
        val context = _contextRef.get() ?: return

        val filePath = audioFile.absolutePath
        val hashUtil = HashUtils()
        val fileHash = hashUtil.md5File(filePath)
        val fileSize = SDCardUtils.getFileSize(filePath)
        val commonFileInfo = CommonFileInfo(filePath, fileHash, fileSize)
        val commonUpload = CommonUpload("singerduel", listOf(commonFileInfo))
        commonUpload.start(context, V2AppLogs.LogsModule.SingerDuel, object : FileUploadCallback() {
            override fun onComplete(resultParamEntity: UploadResultParamEntity) {
                // Deleted before the result is checked, so a completion with an unexpected entry
                // count still removes the file.
                SDCardUtils.delete(audioFile)
                // Only a single-file result is accepted because exactly one file was submitted;
                // anything else ends without a report.
                if(resultParamEntity.completeInfo.size != 1) {
                    return
                }
                val completeFileInfo = resultParamEntity.completeInfo.getOrNull(0) ?: return
                // Null room and play ids are sent as empty strings, and the uploaded URL is UTF-8
                // URL-encoded before it is added as a parameter. No toast or loading indicator is
                // shown.
                OwnRequest.OwnRequestBuilder(context, OwnRequest.IgnoreCallback())
                        .interfaceName("/v3/api/singerduel/sing/record")
                        .httpMethodEnum(HttpMethodEnum.POST)
                        .param("roomId", roomId ?: "")
                        .param("playId", playId ?: "")
                        .param("pipelineId", pipelineId.toString())
                        .param("snippetId", snippetId.toString())
                        .param("audioUrl", URLEncoder.encode(completeFileInfo.url, "UTF-8"))
                        .param("score", score.toString())
                        .isShowToast(false)
                        .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                        .buildOwn()
                        .enqueue()
            }

            override fun onFailed() {
                SDCardUtils.delete(audioFile)
            }

        })
    }
}
