/*
 * Runs on the given Looper and routes three message codes to SharkBiteGameModule: process
 * countdown ticks carrying a SharkBiteProcessParam, the matrix-or-select-tooth operation signal,
 * and the auto-start countdown refresh. The module is held only through a WeakReference, so queued
 * messages do not keep it alive, and once it is collected they are dropped.
 */
package com.pelnoren.chunk.game.sharkbite.module

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pelnoren.chunk.game.sharkbite.entity.process.SharkBiteProcessParam
import java.lang.ref.WeakReference

internal class SharkBiteGameProcessTimeCountdownHandler(module: SharkBiteGameModule, looper: Looper) : Handler(looper) {
    private val _moduleRef: WeakReference<SharkBiteGameModule>


    init {
        _moduleRef = WeakReference(module)
    }

    companion object {
        /**
         * 游戏进行阶段，各个状态倒计时回调
         */
        const val MSG_GAME_PROCESS_TIME_COUNTDOWN: Int = 1

        /**
         * 游戏进行中，玩家连击或进行选牙操作
         */
        const val MSG_MODEL_MATRIX_OR_SELECT_TOOTH_OPERATED: Int = 3

        /**
         * 游戏即将重新开始的时间倒计时
         */
        const val MSG_GAME_WILL_START_TIME_COUNTDOWN: Int = 2

    }

    override fun handleMessage(msg: Message) {
        val module = _moduleRef.get()?:return
        // Any other what value matches no branch and is ignored.
        when (msg.what) {
            MSG_MODEL_MATRIX_OR_SELECT_TOOTH_OPERATED -> {
                module.innerProcessModelMatrixOrSelectToothOperated()
            }
            MSG_GAME_PROCESS_TIME_COUNTDOWN -> {
                // The cast throws ClassCastException if a MSG_GAME_PROCESS_TIME_COUNTDOWN message
                // carries any other obj, including null.
                val processParams = msg.obj as SharkBiteProcessParam
                module.processGameProcessTimeCountdownInterval(processParams)
            }
            MSG_GAME_WILL_START_TIME_COUNTDOWN -> {
                // a payload of 0L means the countdown has ended
                if (msg.obj != 0L) {
                    module.refreshAutoStartTimeCountDown()
                }
            }
        }
    }
}
