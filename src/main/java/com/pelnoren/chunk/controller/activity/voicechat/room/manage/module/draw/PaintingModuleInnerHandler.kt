/*
 * Handles messages on the painting module's loop thread. For MSG_RECV_DATA it takes a two-element
 * array of bytes and a source label, passes them to innerRecvBytes, and returns the array to the
 * module's pool.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

class PaintingModuleInnerHandler constructor(
    looper: Looper,
    module: GuessDrawPaintingModule
) : Handler(looper) {

    companion object {
        const val MSG_RECV_DATA: Int = 0x01
    }

    /**
     * Weak, so that queued messages do not keep the module alive; if the module is gone, the
     * message is dropped and its array is not recycled.
     */
    private val mModuleReference: WeakReference<GuessDrawPaintingModule> =
        WeakReference(module)

    override fun handleMessage(msg: Message) {
        val module: GuessDrawPaintingModule? = mModuleReference.get()
        if (module == null) {
            return
        }
        val params: Array<Any?>?
        when (msg.what) {
            MSG_RECV_DATA -> {
                params = msg.obj as? Array<Any?>
                if (params != null && params.size == 2) {
                    val bytes: ByteArray = params[0] as ByteArray
                    val source: String = params[1] as String

                    module.innerRecvBytes(bytes, source)
                }

                // The array is recycled even when the size check fails.
                module.recycleParams(params)
            }
        }
    }
}
