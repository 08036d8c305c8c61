/*
 * Runs on the given looper, or on the main looper when null is passed, and turns two message codes
 * into calls on a weakly held FlashDuetProcessModule. Messages that arrive after the module has
 * been collected are dropped, and unknown codes are ignored.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.module

import android.os.Handler
import android.os.Looper
import android.os.Message

import java.lang.ref.WeakReference

internal class FlashDuetRoomProcessInnerHandler(
    module: FlashDuetProcessModule,
    looper: Looper?
) :
    Handler(looper ?: Looper.getMainLooper()) {

    private val moduleRef = WeakReference(module)

    override fun handleMessage(msg: Message) {
        val module = moduleRef.get() ?: return
        val what = msg.what
        when (what) {
            MSG_SINGING -> {
                val currentRecord =
                    msg.obj as FlashDuetProcessModule.CurrentAccompanyRecord
                module.onReceivedDelaySingingReached(currentRecord)
            }
            MSG_RESEND_UN_RECEIPT_MESSAGES -> {
                module.onReceivedResendUnReceiptMessages()
            }
        }
    }

    companion object {
        const val MSG_SINGING = 1
        const val MSG_RESEND_UN_RECEIPT_MESSAGES = 2
    }
}
