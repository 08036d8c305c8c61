/*
 * Receives speech recognition log lines from the AAI logger and hands each to the log module with
 * this room id and log file.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.log

import com.tencent.aai.log.LoggerListener
import java.io.File
import java.lang.ref.WeakReference

internal class ASRLogListener(module: VoiceChatRoomLogModule, private val roomId: String, private val logFile: File) : LoggerListener {

    private val moduleRef: WeakReference<VoiceChatRoomLogModule> = WeakReference(module)

    override fun onLogInfo(s: String?) {
        // Held weakly, so lines arriving after the module is collected are dropped.
        moduleRef.get()?.processAsrLogCallback(logFile, roomId, s)
    }
}
