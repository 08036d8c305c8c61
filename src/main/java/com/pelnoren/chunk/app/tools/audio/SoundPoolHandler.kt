/*
 * Runs play, stop and stop-all requests for a WorkerThreadSoundPool on the given looper, or on the
 * main looper when that is null. The pool is held weakly, so messages that arrive after it is
 * collected do nothing.
 */
package com.pelnoren.chunk.app.tools.audio

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.annotation.Keep
import java.lang.ref.WeakReference

/**
 * description ： 弱引用绑定SoundPool的后台音效处理handler
 */
@Keep
internal class SoundPoolHandler(
    looper: Looper?,
    sp: WorkerThreadSoundPool
) :
    Handler(looper ?: Looper.getMainLooper()) {
    companion object {
        const val MSG_PLAY = 0
        const val MSG_STOP = 1
        const val MSG_STOP_ALL = 2
    }

    private val mSoundPoolReference = WeakReference(sp)

    override fun handleMessage(msg: Message) {
        val sp = mSoundPoolReference.get() ?: return
        when (msg.what) {
            MSG_PLAY -> {
                if (msg.obj is PlayParams) {
                    sp.innerPlay(msg.obj as PlayParams)
                }
            }
            MSG_STOP -> {
                // arg1 holds the soundID, not a stream id.
                sp.innerStop(msg.arg1)
            }
            MSG_STOP_ALL -> {
                sp.innerStopAll()
            }
        }
    }
}
