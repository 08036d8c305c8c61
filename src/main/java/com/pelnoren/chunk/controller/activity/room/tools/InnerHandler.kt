/*
 * Delivers FrequencyControlTools messages on the given looper, or on the main looper when it is
 * null. It keeps the tools only weakly, so once the owner is collected its messages do nothing.
 */
package com.pelnoren.chunk.controller.activity.room.tools

import android.os.Handler
import android.os.Looper
import android.os.Message

import java.lang.ref.WeakReference

class InnerHandler(
    frequencyControlTools: FrequencyControlTools,
    looper: Looper?
) : Handler(looper ?: Looper.getMainLooper()) {
    private val mToolsReference: WeakReference<FrequencyControlTools>

    init {
        mToolsReference = WeakReference(frequencyControlTools)
    }

    override fun handleMessage(msg: Message) {
        val frequencyControlTools: FrequencyControlTools? =
            mToolsReference.get()
        frequencyControlTools?.onReached()
    }
}
