/*
 * Handles log work on the given looper for a weakly held FlashDuetRoomLogModule. MSG_ADD_LOG hands
 * a String payload to offerLog and MSG_REPORT triggers innerReport. Once the module has been
 * collected, messages are dropped.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.module

import android.os.Handler
import android.os.Looper
import android.os.Message

import java.lang.ref.WeakReference

internal class LogHandler(looper: Looper, module: FlashDuetRoomLogModule) : Handler(looper) {

    private val moduleReference: WeakReference<FlashDuetRoomLogModule> = WeakReference(module)

    companion object {
        const val MSG_ADD_LOG = 1
        const val MSG_REPORT = 2
    }

    override fun handleMessage(msg: Message) {
        val module = moduleReference.get() ?: return
        when (msg.what) {
            MSG_ADD_LOG -> {
                // Payloads that are not a String, including null, are ignored.
                if (msg.obj is String) {
                    module.offerLog(msg.obj as String)
                }
            }
            MSG_REPORT -> {
                module.innerReport()
            }
        }
    }
}
