/*
 * Main-looper handler that calls onTimeCountdownReached on its holder for any message it receives,
 * as long as the holder is still reachable.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.os.Handler
import android.os.Looper
import android.os.Message

import java.lang.ref.WeakReference

/**
 * 时间倒计时的handler
 */
internal class TimeCountdownHandler(holder: RoomWantPlayDialogPlayModeHolder) :
    Handler(Looper.getMainLooper()) {

    /**
     * Weak, so pending messages do not keep the holder alive.
     */
    private val _holderRef: WeakReference<RoomWantPlayDialogPlayModeHolder>

    init {
        _holderRef = WeakReference(holder)
    }

    override fun handleMessage(msg: Message) {
        _holderRef.get()?.onTimeCountdownReached()
    }
}
