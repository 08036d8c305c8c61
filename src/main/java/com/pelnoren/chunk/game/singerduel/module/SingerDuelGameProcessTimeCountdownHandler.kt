/*
 * Runs countdown steps on the given Looper's thread. It maps three message codes to calls on
 * SingerDuelGameModule and passes the message's obj as the argument. The module is held through a
 * weak reference, so pending or delayed messages do not keep it reachable. Once the module is
 * collected, messages are dropped.
 */
package com.pelnoren.chunk.game.singerduel.module

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams
import java.lang.ref.WeakReference

class SingerDuelGameProcessTimeCountdownHandler(module: SingerDuelGameModule, looper: Looper) : Handler(looper) {
    companion object {
        /**
         * The codes are consecutive (1, 2, 3), and any other msg.what is ignored.
         */
        const val MSG_GAME_PROCESS_TIME_COUNTDOWN = 1
        const val MSG_AUTO_START_GAME_PREPARE_TIMEOUT_COUNTDOWN = MSG_GAME_PROCESS_TIME_COUNTDOWN + 1
        const val MSG_GAME_WILL_START_TIME_COUNTDOWN = MSG_AUTO_START_GAME_PREPARE_TIMEOUT_COUNTDOWN + 1
    }
    private val _moduleRef = WeakReference<SingerDuelGameModule>(module)
    override fun handleMessage(msg: Message) {
        val module = _moduleRef.get() ?: return
        when (msg.what) {
            MSG_GAME_PROCESS_TIME_COUNTDOWN -> {
                // For this code, obj must be a non-null SingerDuelGameProcessParams, or the cast
                // throws. The next two codes accept null.
                module.processGameProcessTimeCountdownInterval(msg.obj as SingerDuelGameProcessParams)
            }
            MSG_AUTO_START_GAME_PREPARE_TIMEOUT_COUNTDOWN -> {
                module.processAutoStartGameSelfPrepareTimeoutCountdown(msg.obj as String?)
            }
            MSG_GAME_WILL_START_TIME_COUNTDOWN -> {
                module.processAutoStartGameWillStartTimeCountdown(msg.obj as SingerDuelGameProcessParams?)
            }
            else -> return
        }
    }
}
