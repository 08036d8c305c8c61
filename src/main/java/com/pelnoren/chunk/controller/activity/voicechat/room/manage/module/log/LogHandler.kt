/*
 * Runs log module work on the looper it is given, choosing by message what: queue a log string,
 * write a speech recognition log line to a file, report, or upload a log file. Array payloads are
 * checked for size and element types before use, and every array payload is passed back to the
 * module through recycleParams, even when the check fails.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.log

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.io.File
import java.lang.ref.WeakReference

internal class LogHandler(looper: Looper, module: VoiceChatRoomLogModule) : Handler(looper) {

    companion object {
        internal const val MSG_ADD_LOG = 0x01
        internal const val MSG_WRITE_ASR_LOG = 0x02
        internal const val MSG_REPORT = 0x03
        internal const val MSG_UPLOAD_LOG = 0x04
    }

    private val moduleReference = WeakReference(module)

    override fun handleMessage(msg: Message) {
        // Messages that arrive after the module is collected are discarded without recycling their
        // payloads.
        val module = moduleReference.get() ?: return
        when(msg.what) {
            MSG_ADD_LOG -> {
                val content = msg.obj
                // A payload that is not a String is ignored.
                if (content is String) module.offerLog(content)
            }
            MSG_WRITE_ASR_LOG -> {
                // params: [log file, room id, content]
                val params = msg.obj
                if (params is Array<*>) {
                    // A malformed array, for example one with two elements, skips the write but is
                    // still recycled below.
                    if (params.size == 3 && params[0] is File && params[1] is String && params[2] is String) {
                        module.innerWriteLogFile(params[0] as File, params[1] as String, params[2] as String)
                    }
                    module.recycleParams(params)
                }
            }
            MSG_REPORT -> {
                module.innerReport()
            }
            MSG_UPLOAD_LOG -> {
                // params: [log file, room id]
                val params = msg.obj
                if (params is Array<*>) {
                    if (params.size == 2 && params[0] is File && params[1] is String) {
                        // Three-element arrays fail the size check here, so no upload runs.
                        module.innerUploadLogFile(params[0] as File, params[1] as String)
                    }
                    module.recycleParams(params)
                }
            }
        }
    }
}
